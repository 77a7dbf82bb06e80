/*
 * Exercises the family list, add and message screens against the StubServer, with up to three
 * users. Setup for the other users goes straight to the server: call signs that phone in on the
 * server and posts to the family endpoints over OkHttp with the returned token. The user under
 * test is signed in through the app. Activities are built with Robolectric and polled through
 * waitUntil. Row views come from rowView, which forces a layout so that holders exist, and confirm
 * presses the sure button of the latest dialog. The assertions check both the adapters' data and
 * the server's tables, so every action is seen on screen and in storage.
 */
package com.renmevo.medicalkit.feature.family

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.friend.FamilyListAdapter
import app.friend.FriendMessageAdapter
import app.kit.data.KitRepository
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The family screens against the stand-in backend, with two or three users: A creates, B and C are invited. */
class FamilyTest : AppTest() {
    private val a = "13800000001"
    private val b = "13800000002"
    private val c = "13800000003"

    /** Another user's request straight to the stand-in backend, to set the scene. */
    private fun call(phone: String, path: String, body: String = "{}"): String {
        // Signs the phone in on the server directly, without the app, and sends the returned token
        // as the token header.
        val token = server.signIn(server.user(phone))["token"] as String
        // The path is appended to server.url() without a separator, so that URL has to end with a
        // slash.
        val request = Request.Builder().url(server.url() + "xyx/consumer/family/" + path).header("token", token)
            .post(body.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().body!!.string()
    }

    private fun id(phone: String) = server.user(phone)["id"].toString()

    /**
     * The invitation names the invitee by phone in the JSON body.
     */
    private fun invite(from: String, to: String) = server.user(to).let { call(from, "member/invitation", """{"phone":"$to"}""") }

    /** A creates a family that B has joined. */
    private fun familyOfAAndB() {
        // a creates the family. b's invitation is then found by inviteeId and accepted by setting
        // its state to "1".
        call(a, "add")
        invite(a, b)
        val invitation = server.where("invitations", "inviteeId", id(b)).single()
        call(b, "member/updateState", """{"id":"${invitation["id"]}","state":"1"}""")
    }

    /**
     * Returns null once that phone's member row has been removed, which the quit and remove tests
     * rely on.
     */
    private fun member(phone: String) = server.find("members", "platUserId", id(phone))

    private fun openList(): FamilyListActivity {
        val activity = Robolectric.buildActivity(FamilyListActivity::class.java).setup().get()
        // Waits for the rows and for the left button to become visible, since both depend on
        // loaded data.
        waitUntil { rows(activity).isNotEmpty() && activity.text(R.id.tv_family_list_left).visibility == View.VISIBLE }
        return activity
    }

    private fun rows(activity: FamilyListActivity) =
        (activity.findViewById<RecyclerView>(R.id.rv_family_list_content).adapter as FamilyListAdapter).data

    /** The view of a row, after laying the list out so that every row is bound. */
    private fun rowView(activity: Activity, list: Int, position: Int, id: Int): View {
        val recycler = activity.findViewById<RecyclerView>(list)
        // A 1080 by 4000 px layout is tall enough to bind every row these tests create, so the
        // holder for position is not null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 4000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)

    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_choose_sure).performClick()
    }

    @Test
    fun withoutFamilyTheUserAloneCreatesOneThroughTheConfirmDialog() {
        signIn(a)
        val activity = openList()
        // Without a family the list has one row, the user, and its share toggle is disabled.
        assertEquals(listOf(id(a)), rows(activity).map { it.id })
        assertFalse(rowView(activity, R.id.rv_family_list_content, 0, R.id.iv_family_list_item_share).isEnabled)
        assertEquals("创建家庭", activity.text(R.id.tv_family_list_left).text.toString())
        assertEquals(View.GONE, activity.text(R.id.tv_family_list_right).visibility)

        // The confirm dialog appears first; only confirm sends the create request.
        activity.text(R.id.tv_family_list_left).performClick()
        assertEquals("创建家庭后可邀请家人共享药箱和用药计划",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_choose_message).text.toString())
        confirm()
        // After the new family loads, the buttons switch to dissolve and add-member, and the
        // server holds one family.
        waitUntil { activity.text(R.id.tv_family_list_left).text.toString() == "解散家庭" }
        assertEquals("添加成员", activity.text(R.id.tv_family_list_right).text.toString())
        assertEquals(1, server.table("families").size)
    }

    @Test
    fun creatorSeesHimselfFirstThenMembersAndDissolves() {
        familyOfAAndB()
        signIn(a)
        val activity = openList()
        waitUntil { rows(activity).size == 2 }
        assertEquals(listOf(id(a), id(b)), rows(activity).map { it.id })
        // After a signs in, every row carries isCreator true.
        assertTrue(rows(activity).all { it.isCreator })
        assertEquals(View.VISIBLE, rowView(activity, R.id.rv_family_list_content, 1, R.id.iv_family_list_item_more).visibility)

        activity.text(R.id.tv_family_list_right).performClick()
        // The right button starts FamilyAddActivity.
        assertEquals(FamilyAddActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.text(R.id.tv_family_list_left).performClick()
        confirm()
        waitUntil { activity.text(R.id.tv_family_list_left).text.toString() == "创建家庭" }
        // Dissolving removes every member row on the server.
        assertTrue(server.table("members").isEmpty())
    }

    @Test
    fun memberSeesTheCreatorFirstWithoutDeleteAndQuits() {
        familyOfAAndB()
        signIn(b)
        val activity = openList()
        waitUntil { rows(activity).size == 2 }
        assertEquals(listOf(id(a), id(b)), rows(activity).map { it.id })
        // For b the left button reads as quitting and the add button is hidden.
        assertEquals("退出家庭", activity.text(R.id.tv_family_list_left).text.toString())
        assertEquals(View.GONE, activity.text(R.id.tv_family_list_right).visibility)
        // For a member, the more button on the creator's row is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, rowView(activity, R.id.rv_family_list_content, 0, R.id.iv_family_list_item_more).visibility)

        activity.text(R.id.tv_family_list_left).performClick()
        confirm()
        waitUntil { activity.text(R.id.tv_family_list_left).text.toString() == "创建家庭" }
        // Quitting removes only b's member row.
        assertEquals(null, member(b))
    }

    @Test
    fun unreadInvitationsShowAsABadgeOnTheOwnRow() {
        call(a, "add")
        invite(a, b)
        signIn(b)
        val activity = openList()
        // b has one pending invitation and no family. The own row's number counts it, and the
        // badge shows that count as text.
        waitUntil { rows(activity).single().number == 1 }
        val badge = rowView(activity, R.id.rv_family_list_content, 0, R.id.viewSubTitle) as TextView
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("1", badge.text.toString())
    }

    @Test
    fun ownTogglesSetSharingAndOtherTogglesFollowOrUnfollow() {
        familyOfAAndB()
        signIn(b)
        val activity = openList()
        waitUntil { rows(activity).size == 2 }
        // Set to false so that the later wait can pass only if toggling sharing sets it back to
        // true.
        KitRepository.wifiFlag.value = false

        // Row 1 is b's own row: its toggle changes b's shareMacState to "2" and leaves
        // shareProjectState at "1".
        rowView(activity, R.id.rv_family_list_content, 1, R.id.iv_family_list_item_share).performClick()
        waitUntil { member(b)!!["shareMacState"] == "2" && rows(activity)[1].shareMacState == "2" }
        assertEquals("1", member(b)!!["shareProjectState"])
        waitUntil { KitRepository.wifiFlag.value == true }

        // Row 0 is a's row. Its record toggle removes a from b's concernProject while concernMac
        // keeps a, and a second click adds a back.
        rowView(activity, R.id.rv_family_list_content, 0, R.id.iv_family_list_item_record).performClick()
        waitUntil { id(a) !in (member(b)!!["concernProject"] as List<*>) && rows(activity)[0].shareProjectState == "2" }
        assertTrue(id(a) in (member(b)!!["concernMac"] as List<*>))
        rowView(activity, R.id.rv_family_list_content, 0, R.id.iv_family_list_item_record).performClick()
        waitUntil { id(a) in (member(b)!!["concernProject"] as List<*>) }
    }

    @Test
    fun creatorRemovesAMemberAfterTheConfirmDialog() {
        familyOfAAndB()
        signIn(a)
        val activity = openList()
        waitUntil { rows(activity).size == 2 }
        // For the creator, the more button on a member's row opens a dialog titled for deleting
        // that member.
        rowView(activity, R.id.rv_family_list_content, 1, R.id.iv_family_list_item_more).performClick()
        assertEquals("删除成员", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_choose_title).text.toString())
        confirm()
        waitUntil { rows(activity).size == 1 }
        assertEquals(null, member(b))
    }

    @Test
    fun invitationRefusesABlankAccountThenSendsTheTrimmedPhone() {
        call(a, "add")
        server.user(b)
        signIn(a)
        val activity = Robolectric.buildActivity(FamilyAddActivity::class.java).setup().get()
        val account = activity.findViewById<EditText>(R.id.edt_family_add_account)
        // A value of only spaces counts as blank: a toast is shown and no invitation is stored.
        account.setText("  ")
        activity.text(R.id.tv_family_add_sure).performClick()
        waitUntil { toastText() == "请输入对方手机号" }
        assertTrue(server.table("invitations").isEmpty())

        // A phone with no account gets a toast, and the screen stays open.
        account.setText("13800000009")
        activity.text(R.id.tv_family_add_sure).performClick()
        waitUntil { toastText() == "该用户不存在" }
        assertFalse(activity.isFinishing)

        // The padded phone is trimmed. Success closes the screen and stores one invitation for b.
        account.setText(" $b ")
        activity.text(R.id.tv_family_add_sure).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("邀请已发送", toastText())
        assertEquals(id(b), server.table("invitations").single()["inviteeId"])
    }

    @Test
    fun invitedUserAcceptsFromTheMessagesAndTheListReloads() {
        call(a, "add")
        invite(a, b)
        signIn(b)
        val list = openList()
        // For the invitee, the own row's more button starts the messages screen for result with
        // key false, the received list.
        rowView(list, R.id.rv_family_list_content, 0, R.id.iv_family_list_item_more).performClick()
        val request = shadowOf(list).nextStartedActivityForResult.intent
        assertFalse(request.getBooleanExtra("key", true))

        val messages = Robolectric.buildActivity(FamilyMessageActivity::class.java, request).setup().get()
        val adapter = messages.findViewById<RecyclerView>(R.id.rv_family_message_content).adapter as FriendMessageAdapter
        // Opening the received messages marks the invitation as read on the server.
        waitUntil { adapter.data.size == 1 && server.table("invitations").single()["read"] == true }
        // The user line shows the phone twice, in the form phone(phone).
        assertEquals("$a($a)", (rowView(messages, R.id.rv_family_message_content, 0, R.id.message_user) as TextView).text.toString())
        rowView(messages, R.id.rv_family_message_content, 0, R.id.tv_friend_message_accept).performClick()
        waitUntil { messages.isFinishing }
        val result = shadowOf(messages)
        assertEquals(Activity.RESULT_OK, result.resultCode)

        // The result is handed back to the list by hand, since the two Activities were built
        // separately. The list then reloads into b's family.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, result.resultIntent)
        waitUntil { list.text(R.id.tv_family_list_left).text.toString() == "退出家庭" }
        assertEquals(listOf(id(a), id(b)), rows(list).map { it.id })
    }

    @Test
    fun sentAndReceivedInvitationsShowTheirStates() {
        call(a, "add")
        invite(a, b)
        invite(a, c)
        val invitation = server.where("invitations", "inviteeId", id(b)).single()
        signIn(b)
        val received = Robolectric.buildActivity(FamilyMessageActivity::class.java,
            Intent().putExtra("key", false)).setup().get()
        waitUntil { (received.findViewById<RecyclerView>(R.id.rv_family_message_content).adapter as FriendMessageAdapter).data.size == 1 }
        rowView(received, R.id.rv_family_message_content, 0, R.id.tv_friend_message_reject).performClick()
        waitUntil { received.isFinishing }
        // invitation was fetched before the reject and is read again without a new query;
        // rejecting is expected to leave its state at "99".
        assertEquals("99", invitation["state"])

        signIn(a)
        val sent = Robolectric.buildActivity(FamilyMessageActivity::class.java,
            Intent().putExtra("key", true)).setup().get()
        val adapter = sent.findViewById<RecyclerView>(R.id.rv_family_message_content).adapter as FriendMessageAdapter
        waitUntil { adapter.data.size == 2 }
        val texts = (0..1).map {
            (rowView(sent, R.id.rv_family_message_content, it, R.id.message_user) as TextView).text.toString() + " " +
                (rowView(sent, R.id.rv_family_message_content, it, R.id.message_described) as TextView).text.toString()
        }
        // The sent list shows c's pending invitation first, then b's rejected one.
        assertEquals(listOf("$c($c) 等待对方同意", "$b($b) 对方已拒绝添加"), texts)
    }
}
