/*
 * Drives the kit list, kit info and rename screens under Robolectric against the stub server. The
 * signed-in user owns two kits and a third kit belongs to another user. setUpKits seeds the kits
 * table directly and marks the first kit online. Each test opens its screen through start, which
 * records the controller so tearDownKits can destroy every screen afterwards. Most assertions also
 * read the server tables, so a test shows that the stored rows changed, not only the UI.
 */
package com.renmevo.medicalkit.kits

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.kit.data.KitRepository
import com.blankj.utilcode.util.StringUtils
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.renmevo.medicalkit.feature.kit.KitInfoActivity
import com.renmevo.medicalkit.feature.kit.KitListActivity
import com.renmevo.medicalkit.feature.kit.KitNameUpdateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stub.backend.KitRoutes

/** Kit list, kit info, delete, reset and rename. */
class KitManageTest : AppTest() {
    /**
     * Every controller start has built, kept in start order so tearDownKits can walk it backwards.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Id of the signed-in user's first kit, the one marked online and the target of the info,
     * delete, reset and rename tests.
     */
    private lateinit var kitId: String

    @Before
    fun setUpKits() {
        KitRepository.clearCache()
        signIn("13800000002")
        val user = server.user("13800000002")
        // The third kit is owned by someone else, so the list test's count of 2 shows rows are
        // filtered by owner, and the delete test's remaining 2 is 3 seeded minus 1.
        kitId = addKit(user["id"].toString(), "客厅药箱", "A4:CF:12:00:00:02")
        addKit(user["id"].toString(), "卧室药箱", "A4:CF:12:00:00:03")
        addKit(server.user("13800000009")["id"].toString(), "别人的药箱", "A4:CF:12:00:00:04")
        // addKit stores an empty wifiName and zero readings, so the Home WiFi name and the 24.5
        // and 50.0 readings expected on the info screen are not the kits row as seeded.
        KitRoutes.online(server, "A4:CF:12:00:00:02", "JMI-K1", "1.0.3", "Home")
    }

    @After
    fun tearDownKits() {
        // runCatching keeps one failing teardown from skipping the rest or hiding the test's own
        // result.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    @Test
    fun listsTheUsersKitsAndOpensOne() {
        val list = start(KitListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_kit_list_content)
        // The list loads asynchronously, so the count is polled until both of this user's kits are
        // shown.
        waitUntil { rv.adapter!!.itemCount == 2 }
        assertEquals("客厅药箱", row(rv, 0).findViewById<TextView>(R.id.name).text.toString())
        row(rv, 0).performClick()
        // A row tap hands the kit id to the next screen under the extra named key, the same
        // convention start uses.
        assertEquals(kitId, shadowOf(list).nextStartedActivity.getStringExtra("key"))
        list.findViewById<View>(R.id.tv_kit_list_save).performClick()
        assertEquals(KitConnectActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun showsTheKitsInfo() {
        val info = start(KitInfoActivity::class.java, kitId)
        // The name arriving marks the info as loaded, so the other fields can be compared right
        // after.
        waitUntil { text(info, R.id.tv_kit_info_device_name) == "客厅药箱" }
        // Expected texts go through the same string resources and format arguments, so they match
        // whatever those formats produce.
        assertEquals(StringUtils.getString(R.string.normal), text(info, R.id.tv_kit_info_device_state))
        assertEquals(StringUtils.getString(R.string.state_temperature, 24.5), text(info, R.id.tv_kit_info_device_temperature))
        assertEquals(StringUtils.getString(R.string.format_humidity, 50.0), text(info, R.id.tv_kit_info_device_humidity))
        assertEquals("Home", text(info, R.id.tv_kit_info_wifi_name))
        info.findViewById<View>(R.id.cl_kit_info_device_name).performClick()
        val rename = shadowOf(info).nextStartedActivity
        assertEquals(KitNameUpdateActivity::class.java.name, rename.component!!.className)
        assertEquals(kitId, rename.getStringExtra("key"))
    }

    @Test
    fun deletesAKitAfterConfirming() {
        val info = start(KitInfoActivity::class.java, kitId)
        info.findViewById<View>(R.id.tv_kit_info_delete).performClick()
        // Delete asks first; the server is only reached through the dialog's sure button.
        assertEquals("删除药箱", dialogText(R.id.tv_dialog_choose_title))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_choose_sure).performClick()
        waitUntil { info.isFinishing }
        assertEquals(null, server.find("kits", "id", kitId))
        assertEquals(2, server.table("kits").size)
    }

    @Test
    fun resetsAKitAfterConfirming() {
        val info = start(KitInfoActivity::class.java, kitId)
        info.findViewById<View>(R.id.tv_kit_info_reset).performClick()
        assertEquals("重置药箱", dialogText(R.id.tv_dialog_choose_title))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_choose_sure).performClick()
        waitUntil { info.isFinishing }
        // Reset is checked on the devices table by the first kit's MAC, not on the kits table.
        assertEquals(null, server.find("devices", "macCode", "A4:CF:12:00:00:02"))
    }

    @Test
    fun aRefusedDeleteStaysWithItsReason() {
        // Dropping the row behind the screen makes the server refuse the delete, although the info
        // screen still opens for the missing id.
        server.table("kits").removeIf { it["id"] == kitId }
        val info = start(KitInfoActivity::class.java, kitId)
        info.findViewById<View>(R.id.tv_kit_info_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_choose_sure).performClick()
        // The refusal reason arrives as a toast and the screen stays open.
        waitUntil { shownToast() == "药箱不存在" }
        assertTrue(!info.isFinishing)
    }

    @Test
    fun renamesAKit() {
        val rename = start(KitNameUpdateActivity::class.java, kitId)
        val field = rename.findViewById<EditText>(R.id.edt_kit_name_update)
        waitUntil { field.text.toString() == "客厅药箱" }
        field.setText("厨房药箱")
        rename.findViewById<View>(R.id.tv_kit_name_update_save).performClick()
        waitUntil { rename.isFinishing }
        assertEquals("厨房药箱", server.find("kits", "id", kitId)!!["name"])
    }

    @Test
    fun refusesABlankOrTooLongName() {
        val rename = start(KitNameUpdateActivity::class.java, kitId)
        val field = rename.findViewById<EditText>(R.id.edt_kit_name_update)
        // Waits for the loaded name so the setText calls below replace it rather than run before
        // it arrives.
        waitUntil { field.text.isNotEmpty() }
        field.setText("   ")
        rename.findViewById<View>(R.id.tv_kit_name_update_save).performClick()
        assertEquals("请输入药箱名称", shownToast())
        // Thirteen characters, one over the 12-character limit.
        field.setText("一二三四五六七八九十一二三")
        rename.findViewById<View>(R.id.tv_kit_name_update_save).performClick()
        assertEquals("名称不能超过12个字", shownToast())
        assertTrue(!rename.isFinishing)
        // Neither refused name reached the server.
        assertEquals("客厅药箱", server.find("kits", "id", kitId)!!["name"])
    }

    /**
     * Adds one kit row owned by userId with state 1, empty fault and WiFi fields and zero
     * readings, and returns the id server.nextId gave it.
     */
    private fun addKit(userId: String, name: String, mac: String): String {
        val id = server.nextId()
        server.table("kits").add(linkedMapOf("id" to id, "name" to name, "macCode" to mac, "state" to 1,
            "faultCause" to "", "wifiName" to "", "temperature" to 0.0, "humidity" to 0.0, "aly" to 99, "platUserId" to userId))
        return id
    }

    /**
     * Puts key in the key extra only when given, runs setup so the activity is created and
     * resumed, records the controller and returns the activity itself.
     */
    private fun <T : Activity> start(cls: Class<T>, key: String? = null): T {
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), cls)
        key?.let { intent.putExtra("key", it) }
        return Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }.get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

}
