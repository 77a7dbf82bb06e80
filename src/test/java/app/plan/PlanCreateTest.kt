/*
 * Drives the plan editor through Robolectric. Each test signs in with its own phone number, opens
 * PlanInfoActivity and fills fields through real clicks on its dialogs. It then checks the stored
 * plan and its doses through storedPlan and server. The private helpers turn multi-step dialog
 * work into one call: pickDate pages a CalendarDialog to a month and taps a day, addTime confirms
 * the time picker, and save returns the toast a save click produces.
 */
package app.plan

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.plan2.PlanAdapter
import app.plan2.PlanStringAdapter
import app.user.session.UserSession
import calendar.dialog.CalendarDialog
import callback.TimeEditDialog
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.plan.PlanInfoActivity
import com.renmevo.medicalkit.feature.plan.PlanKitChooseActivity
import com.renmevo.medicalkit.feature.plan.PlanListActivity
import com.renmevo.medicalkit.widget.time.wheel.WheelVew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.abs

/** Job 3: creating a plan from the plan list, and each field the screen refuses. */
class PlanCreateTest : PlanTestSupport() {

    /** Opens the date field's calendar, pages to the month of [date] ("yyyy-MM-dd") and taps its day. */
    private fun Activity.pickDate(field: Int, date: String) {
        findViewById<View>(field).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        val target = LocalDate.parse(date)
        // The title is in the pattern CalendarView writes, so the shown month parses back; a
        // target three months before it gives months = -3 and three taps on the left button.
        val shown = YearMonth.parse(dialog.findViewById<TextView>(R.id.monthText).text, DateTimeFormatter.ofPattern("yyyy年MM月"))
        val months = shown.until(YearMonth.from(target), ChronoUnit.MONTHS)
        repeat(abs(months).toInt()) {
            dialog.findViewById<View>(if (months > 0) R.id.rightMonthButton else R.id.leftMonthButton).performClick()
        }
        // Blank cells hold empty text and never match the number; tapping the day must pick the
        // date and close the dialog.
        findText(dialog.findViewById(R.id.daysContainer), target.dayOfMonth.toString())!!.performClick()
        assertTrue(!dialog.isShowing)
    }

    private fun findText(root: View, text: String): TextView? {
        // Searches depth-first; the first TextView whose text equals [text] wins, and null means
        // none matched.
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun Activity.addTime(): String {
        findViewById<TextView>(R.id.tv_plan_list_add_time).performClick()
        drawWheels()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_time_sure).performClick()
        // The confirmed time is read back as the last entry of the time list.
        return (findViewById<RecyclerView>(R.id.rv_plan_info_time).adapter as PlanStringAdapter).data.last()
    }

    private fun Activity.save(): CharSequence? = toastOf { findViewById<TextView>(R.id.tv_plan_info_save).performClick() }

    private fun Activity.saveOk() {
        assertEquals("保存成功", save())
        // A successful save closes the editor; waiting for isFinishing keeps later checks from
        // running before that.
        waitUntil { isFinishing }
    }

    @Test
    fun createsPlanFromPlanList() {
        signIn("13800000021")
        addKit(UserSession.getUserId()!!, "卧室药箱")
        val list = Robolectric.buildActivity(PlanListActivity::class.java,
                Intent().putExtra("key", UserSession.getUserId()!!)).setup().get()
        list.findViewById<TextView>(R.id.tv_plan_list_add).performClick()
        // The list's add button only starts an intent; the test builds the editor from that intent
        // itself.
        val info = Robolectric.buildActivity(PlanInfoActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // A new plan has nothing to delete, so the delete action is not shown.
        assertTrue(info.findViewById<TextView>(R.id.tv_plan_info_delete).visibility != View.VISIBLE)

        info.findViewById<EditText>(R.id.edt_plan_info_name).setText("降糖药")
        info.findViewById<View>(R.id.cl_plan_info_kit).performClick()
        val chooseIntent = shadowOf(info).nextStartedActivityForResult
        val choose = Robolectric.buildActivity(PlanKitChooseActivity::class.java, chooseIntent.intent).setup().get()
        val kits = choose.findViewById<RecyclerView>(R.id.rv_kit_choose_content)
        // Two rows: the no-kit row first, then the one kit added above.
        waitUntil { kits.adapter!!.itemCount == 2 }
        assertEquals("不需要药箱", kits.row(0).findViewById<TextView>(R.id.tv_kit_simple_name).text)
        kits.row(0).performClick() // the "no kit" row, then the kit
        kits.row(1).performClick()
        assertTrue(kits.row(1).findViewById<ImageView>(R.id.iv_view_simple_kit_enable).isSelected)
        choose.findViewById<TextView>(R.id.tv_kit_choose_sure).performClick()
        // Robolectric does not pass results between separately built activities, so the chooser's
        // result intent is delivered to the editor by hand.
        shadowOf(info).receiveResult(chooseIntent.intent, Activity.RESULT_OK, shadowOf(choose).resultIntent)
        assertEquals("卧室药箱", info.findViewById<TextView>(R.id.tv_plan_info_kit).text)

        // The alarm toggle; the saved plan is expected to carry macBuzzing 1.
        info.findViewById<ImageView>(R.id.iv_plan_info_warning).performClick()
        // day(0) and day(1): a plan that runs two consecutive days.
        info.pickDate(R.id.cl_plan_info_date_start, day(0))
        info.pickDate(R.id.cl_plan_info_date_end, day(1))
        val time = info.addTime()
        assertTrue(time.matches(Regex("\\d\\d:\\d\\d")))
        // One time added, so the summary counts one dose a day.
        assertEquals("每天服药1次", info.findViewById<TextView>(R.id.tv_plan_info_time).text)

        info.saveOk()
        val plan = storedPlan("降糖药")!!
        // longTime 2 goes with an end date; the long-term plan in the next test stores 1 and no
        // end.
        assertEquals(listOf(day(0), day(1), "卧室药箱", 1, 2, listOf(time)),
                listOf(plan.beginTime, plan.overTime, plan.consumerMac?.name, plan.macBuzzing, plan.longTime, plan.list))
        // Two days times one daily time gives two dose records for this plan.
        assertEquals(2, server.where("doses", "projectId", plan.id).size)
        val rows = list.findViewById<RecyclerView>(R.id.rv_plan_list_content).adapter as PlanAdapter
        // The list screen, still open underneath, shows the new plan without being reopened.
        waitUntil { rows.data.map { it.name } == listOf("降糖药") }
    }

    @Test
    fun refusesEachMissingOrWrongField() {
        signIn("13800000022")
        val info = Robolectric.buildActivity(PlanInfoActivity::class.java, Intent()).setup().get()
        val name = info.findViewById<EditText>(R.id.edt_plan_info_name)
        // Each save stops at the first problem, so fixing one field at a time walks through every
        // message in order.
        assertEquals("请输入计划名称", info.save())
        // Thirteen characters, one over the limit.
        name.setText("一二三四五六七八九十一二三")
        assertEquals("名称不能超过12个字", info.save())
        // Twelve characters between spaces pass; the stored name checked below has the spaces
        // trimmed.
        name.setText(" 一二三四五六七八九十一二 ")
        assertEquals("请选择开始日期", info.save())
        info.pickDate(R.id.cl_plan_info_date_start, day(3))
        assertEquals("请选择结束日期", info.save())
        // An end before the start is refused; giving day 3 for both dates passes this check.
        info.pickDate(R.id.cl_plan_info_date_end, day(1))
        assertEquals("开始日期不能晚于结束日期", info.save())
        info.pickDate(R.id.cl_plan_info_date_end, day(3))
        assertEquals("请至少添加一个服药时间", info.save())
        // a long-term plan needs no end date and hides it
        info.findViewById<ImageView>(R.id.iv_plan_info_date_state).performClick()
        assertEquals(View.INVISIBLE, info.findViewById<TextView>(R.id.tv_plan_info_date_end).visibility)
        info.addTime()
        info.saveOk()
        val plan = storedPlan("一二三四五六七八九十一二")!!
        // Long-term: longTime 1 and no end date saved.
        assertEquals(listOf(1, null), listOf(plan.longTime, plan.overTime))
    }

    @Test
    fun timeDialogCancelKeepsRowDeleteRemovesIt() {
        signIn("13800000023")
        val info = Robolectric.buildActivity(PlanInfoActivity::class.java, Intent()).setup().get()
        info.addTime()
        info.addTime()
        val times = info.findViewById<RecyclerView>(R.id.rv_plan_info_time)
        val adapter = times.adapter as PlanStringAdapter
        assertEquals(2, adapter.data.size)
        // Tapping a time row opens the picker to edit it, offering cancel and delete.
        times.row(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_time_cancel).performClick()
        // Cancel leaves the list as it was.
        assertEquals(2, adapter.data.size)
        times.row(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_time_delete).performClick()
        assertEquals(1, adapter.data.size)
        // The summary follows the number of times left.
        assertEquals("每天服药1次", info.findViewById<TextView>(R.id.tv_plan_info_time).text)
    }

    @Test
    fun draggingTheHourWheelTwoRowsPicksTwoHoursLater() {
        signIn("13800000024")
        val info = Robolectric.buildActivity(PlanInfoActivity::class.java, Intent()).setup().get()
        info.findViewById<TextView>(R.id.tv_plan_list_add_time).performClick()
        drawWheels()
        val dialog = ShadowDialog.getLatestDialog() as TimeEditDialog
        // The default time, read before the drag, is the base the result is checked against.
        val (hour, minute) = dialog.selectedTime().split(":").map { it.toInt() }
        val wheel = dialog.findViewById<WheelVew>(R.id.hour_dialog_time)
        // The pixel height of one wheel row; moving the finger up by two rows should move the hour
        // two forward.
        val step = wheel.lineSpacingMultiplier * wheel.itemHeight
        fun touch(action: Int, at: Long, y: Float) = wheel.onTouchEvent(MotionEvent.obtain(0, at, action, 150f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0, 400f)
        touch(MotionEvent.ACTION_MOVE, 100, 400f - step)
        touch(MotionEvent.ACTION_MOVE, 200, 400f - 2 * step + 10) // a little short: the wheel snaps the rest
        touch(MotionEvent.ACTION_MOVE, 1000, 400f - 2 * step + 10)
        Thread.sleep(150) // held longer than a tap
        // The last move and the release are at the same spot, so the finger is still when it
        // lifts.
        touch(MotionEvent.ACTION_UP, 1010, 400f - 2 * step + 10)
        // Waits for the wheel's pending scroll to finish before reading the time.
        waitUntil { wheel.scrollFuture == null }
        drawWheels()
        // Hours wrap past midnight: a default hour of 23 becomes 01.
        assertEquals(String.format("%02d:%02d", (hour + 2) % 24, minute), dialog.selectedTime())
        // a closed picker ends its wheel's scroll thread; shown again, the wheel scrolls on a new one
        dialog.findViewById<TextView>(R.id.tv_dialog_time_cancel).performClick()
        assertTrue(wheel.scheduler.isShutdown)
        info.findViewById<TextView>(R.id.tv_plan_list_add_time).performClick()
        // The picker is shown again, and the wheel's new scheduler is awaited by polling.
        waitUntil { !wheel.scheduler.isShutdown }
    }
}
