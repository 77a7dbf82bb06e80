/*
 * Shows a plan's doses in PlanProjectFragment and checks paging and marking doses. open hosts the
 * fragment with a consumer id and the plan, then waits for the first page; button fetches a row's
 * action button. Rows run as a day header, whose details are null, followed by that day's doses.
 * With two times a day, each day therefore takes three rows.
 */
package app.plan

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.kit.data.KitRepository
import app.plan.project.detail.PlanProjectAdapter
import app.plan.project.detail.PlanProjectFragment
import app.user.session.UserSession
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PlanInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Job 2: a plan's doses by day, paged, and the owner marking a dose done or closed. */
class PlanDoseTest : PlanTestSupport() {

    private fun open(consumerId: String, plan: PlanInfo): Pair<RecyclerView, PlanProjectAdapter> {
        val fragment = host(PlanProjectFragment(), Bundle().apply {
            putString("id", consumerId)
            putParcelable("extra", plan)
        })
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_fragment_project_content)
        val adapter = list.adapter as PlanProjectAdapter
        waitUntil { adapter.data.isNotEmpty() }
        return list to adapter
    }

    private fun button(list: RecyclerView, position: Int) =
            list.row(position).findViewById<TextView>(R.id.btn_item_fragment_project_content)

    @Test
    fun showsDaysPagesAndOwnerMarksDoses() {
        signIn("13800000011")
        val kitId = addKit(UserSession.getUserId()!!, "客厅药箱")
        // Twelve days, day 0 through day 11, with two doses each.
        val plan = addPlan("降压药", day(0), day(11), listOf("08:00", "20:00"), kitId)
        val (list, adapter) = open(UserSession.getUserId()!!, plan)
        val root = list.rootView

        assertEquals("客厅药箱", root.findViewById<TextView>(R.id.tv_fragment_project_kit).text)
        assertEquals("正常", root.findViewById<TextView>(R.id.tv_fragment_project_kit_state).text)
        assertEquals(30, adapter.data.size) // 10 days of a header and two doses
        assertEquals(day(0, "yyyy年MM月dd日"), adapter.data[0].date)
        assertNull(adapter.data[0].details)
        // the view made again: page one, handed to it again, replaces the rows instead of adding to them
        val fragment = FragmentManager.findFragment<PlanProjectFragment>(list)
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(30, adapter.data.size)
        // Reaching the end loads the next page: the last two days add 2 × 3 rows, taking 30 to 36.
        list.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.data.size == 36 }
        // Row 33 is page two's second header: day 10's header sits at 30 and day 11's at 33.
        assertEquals(day(11, "yyyy年MM月dd日"), adapter.data[33].date)

        list.scrollToPosition(0)
        // Row 1 is today's first dose, still open to be marked.
        assertEquals("去服药", button(list, 1).text)
        assertTrue(button(list, 1).isEnabled)
        // Cleared first, so the check at the end shows that marking the dose set it again.
        KitRepository.connectedFlag.value = false
        button(list, 1).performClick()
        // The first choice in the bottom dialog marks the dose done, stored as state 2.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_bottom_one).performClick()
        waitUntil { adapter.data[1].details?.state == 2 }
        assertEquals("已完成", button(list, 1).text)
        assertEquals(2, server.find("doses", "id", adapter.data[1].details!!.id)["state"])
        assertEquals(true, KitRepository.connectedFlag.value) // a dose of today: the home banner reloads

        button(list, 2).performClick()
        // The second choice closes the dose, stored as state 1, after which its button is
        // disabled.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_bottom_two).performClick()
        waitUntil { adapter.data[2].details?.state == 1 }
        assertEquals("已关闭", button(list, 2).text)
        assertFalse(button(list, 2).isEnabled)
    }

    @Test
    fun othersSeeDosesButCannotMarkThem() {
        signIn("13800000012")
        val plan = addPlan("维生素", day(0), day(0), listOf("09:00"))
        // A consumer id other than the signed-in user's makes the viewer someone other than the
        // owner.
        val (list, _) = open("someone-else", plan)
        assertEquals("已完成", button(list, 1).text)
        // Shown to others but disabled, so they cannot mark the dose.
        assertFalse(button(list, 1).isEnabled)
    }
}
