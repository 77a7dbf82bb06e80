/*
 * Drives the plan detail screen as it is reached from the plan list. A plan is created through the
 * API, the list is opened with the signed-in user's id, and its first row is clicked. The Intent
 * the list starts is then replayed into PlanInfoActivity. Both tests keep the list Activity alive,
 * so after the detail screen finishes they can wait for the list's adapter to show the change. The
 * edit test also checks that every locked control answers with the same toast and that saving
 * keeps the locked values as they were created.
 */
package app.plan

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.plan2.PlanAdapter
import app.user.session.UserSession
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PlanInfo
import com.renmevo.medicalkit.feature.plan.PlanInfoActivity
import com.renmevo.medicalkit.feature.plan.PlanListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 4: editing a plan (name, reminder, kit; the rest locked) and deleting it; the plan list reloads. */
class PlanEditTest : PlanTestSupport() {

    /**
     * Returns both screens because the tests later poll the list's adapter. Clicking row 0 assumes
     * the user has exactly one plan. The wait on the adapter's data ensures there is a row to bind
     * before the click.
     */
    private fun openFromList(name: String): Pair<PlanListActivity, PlanInfoActivity> {
        val list = Robolectric.buildActivity(PlanListActivity::class.java,
                Intent().putExtra("key", UserSession.getUserId()!!)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rv_plan_list_content)
        waitUntil { (rows.adapter as PlanAdapter).data.any { it.name == name } }
        rows.row(0).performClick()
        // The list's started Intent is read back and used to build PlanInfoActivity, after
        // checking that its parcelled PlanInfo is the plan that was clicked.
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(name, intent.getParcelableExtra<PlanInfo>("key")!!.name)
        return list to Robolectric.buildActivity(PlanInfoActivity::class.java, intent).setup().get()
    }

    @Test
    fun editsNameAndReminderOfLongTermPlanWithTheRestLocked() {
        signIn("13800000031")
        // A null end makes addPlan send longTime = true, so this is a long-term plan; the selected
        // date-state icon checked below reflects that.
        addPlan("钙片", day(0), null, listOf("07:30"))
        val (list, info) = openFromList("钙片")
        assertEquals(View.VISIBLE, info.findViewById<TextView>(R.id.tv_plan_info_delete).visibility)
        assertTrue(info.findViewById<ImageView>(R.id.iv_plan_info_date_state).isSelected)

        for (locked in listOf(R.id.cl_plan_info_date_start, R.id.cl_plan_info_date_end, R.id.iv_plan_info_date_state,
                R.id.tv_plan_list_add_time)) {
            assertEquals("计划已创建，不可修改", toastOf { info.findViewById<View>(locked).performClick() })
        }
        val times = info.findViewById<RecyclerView>(R.id.rv_plan_info_time)
        // A row of the time list answers with the same toast as the locked controls above.
        assertEquals("计划已创建，不可修改", toastOf { times.row(1).performClick() })

        info.findViewById<EditText>(R.id.edt_plan_info_name).setText("钙片D3")
        info.findViewById<ImageView>(R.id.iv_plan_info_warning).performClick() // reminder off
        assertEquals("保存成功", toastOf { info.findViewById<TextView>(R.id.tv_plan_info_save).performClick() })
        waitUntil { info.isFinishing }
        val plan = storedPlan("钙片D3")!!
        // Only the name and the reminder change: macBuzzing is 2 after the toggle, while the start
        // date, longTime 1 and the single time stay as they were created.
        assertEquals(listOf(2, day(0), 1, listOf("07:30")), listOf(plan.macBuzzing, plan.beginTime, plan.longTime, plan.list))
        // The list Activity, which is still alive, must reload until its adapter holds only the
        // new name.
        waitUntil { (list.findViewById<RecyclerView>(R.id.rv_plan_list_content).adapter as PlanAdapter).data.map { it.name } == listOf("钙片D3") }
    }

    @Test
    fun deletesPlanAfterConfirm() {
        signIn("13800000032")
        // With an end date two days ahead this plan is not long-term. Its id is kept so its doses
        // can be queried after the delete.
        val plan = addPlan("感冒药", day(0), day(2), listOf("08:00"))
        val (list, info) = openFromList("感冒药")
        info.findViewById<TextView>(R.id.tv_plan_info_delete).performClick()
        // The delete first asks in a dialog; only the dialog's sure button starts it.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_choose_sure).performClick()
        waitUntil { info.isFinishing }
        assertNull(storedPlan("感冒药"))
        // Deleting the plan also removes its dose records from the server's doses table, matched
        // by projectId.
        assertEquals(0, server.where("doses", "projectId", plan.id).size)
        waitUntil { (list.findViewById<RecyclerView>(R.id.rv_plan_list_content).adapter as PlanAdapter).data.isEmpty() }
    }
}
