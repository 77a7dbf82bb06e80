/*
 * Each click changes state that lives on the CalendarView, namely its calendar field and listener,
 * so one CalendarView can be served by several instances that differ only in type. The type is
 * fixed at construction and picks the branch for the listener's whole lifetime. Any value outside
 * 0 to 5 throws NullPointerException when the click happens.
 */
package unnamed

import android.view.View
import com.renmevo.medicalkit.widget.calendar.CalendarView
import java.util.Calendar

/**
 * Click handler of the calendar view: types 0 to 3 step the shown month or year,
 * 4 and 5 pass the selected day to the calendar's listener.
 */
class CalendarClickListener(val type: Int, val calendarView: Any) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val calendarView = calendarView as CalendarView
                val calendar = calendarView.calendar
                // Calendar.add carries into the larger field, so stepping back one month from
                // January lands on December of the year before; calendar must be non-null here or
                // the !! throws.
                calendar!!.add(Calendar.MONTH, -1)
                // This must run after the add so the redraw reads the changed date; without it the
                // calendar moves but the screen keeps the old month.
                calendarView.updateView()
            }
            1 -> {
                val calendarView = calendarView as CalendarView
                val calendar = calendarView.calendar
                calendar!!.add(Calendar.YEAR, -1)
                calendarView.updateView()
            }
            2 -> {
                val calendarView = calendarView as CalendarView
                val calendar = calendarView.calendar
                calendar!!.add(Calendar.MONTH, 1)
                calendarView.updateView()
            }
            3 -> {
                val calendarView = calendarView as CalendarView
                val calendar = calendarView.calendar
                calendar!!.add(Calendar.YEAR, 1)
                calendarView.updateView()
            }
            4 -> {
                val calendarView = calendarView as CalendarView
                // With no listener set, the click does nothing, and the selected day is read from
                // the view at click time.
                if (calendarView.listener != null) {
                    calendarView.listener!!.onDayClick(calendarView.currentSelectedDay)
                }
            }
            5 -> {
                val calendarView = calendarView as CalendarView
                if (calendarView.listener != null) {
                    calendarView.listener!!.onDayLongClick(calendarView.currentSelectedDay)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
