/*
 * A bottom-anchored dialog wrapping a CalendarView. onCreate stretches the window to the screen
 * width, pins it to the bottom, initialises the calendar and attaches a private listener. A click
 * or selection reports the date to userListener and then dismisses the dialog. With no listener
 * set, the dialog just closes.
 */
package calendar.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.widget.calendar.CalendarView
import java.util.Calendar

class CalendarDialog(context: Context) : Dialog(context, R.style.BottomDialogMaker) {

    private val calendarListener = object : CalendarView.OnCalendarClickListener {
        override fun onCalendarChanged(calendar: Calendar) {
            // Paging months or years chooses nothing yet, so the user listener is not told.
        }

        override fun onCalendarClick(calendar: Calendar) {
            userListener?.onCalendarSelect(calendar)
            dismiss()
        }

        override fun onCalendarSelected(calendar: Calendar) {
            userListener?.onCalendarSelect(calendar)
            dismiss()
        }
    }

    /**
     * Read at the moment of each tap, so it can be set before or after show().
     */
    var userListener: CalendarView.OnCalendarSelectListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_calendar)
        window?.let {
            val params = it.attributes
            params.width =  context.resources.displayMetrics.widthPixels
            it.attributes = params
            it.setGravity(Gravity.BOTTOM)
        }
        findViewById<CalendarView>(R.id.robotoCalendarPicker).initCalendar()
        findViewById<CalendarView>(R.id.robotoCalendarPicker).setOnCalendarClickListener(calendarListener)
    }
}
