/*
 * Builds the month grid by hand inside daysContainer. initCalendar must run first: it creates
 * [calendar] and wires the four paging buttons, and updateView returns at once while [calendar] is
 * null. Each redraw discards every row and rebuilds a weekday header, leading blanks and one
 * tappable cell per day, then reports the shown month to the click listener. A tapped day is
 * stored in currentSelectedDay before the event goes to CalendarClickListener. The highlight is
 * painted only when a cell is built, so it follows currentSelectedDay as of the last updateView.
 */
package com.renmevo.medicalkit.widget.calendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renmevo.medicalkit.R
import unnamed.CalendarClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Month calendar (layout_calendar's robotoCalendarPicker): a title with year/month paging buttons and a grid of the
 * shown month's days. Paging and day taps go through [CalendarClickListener]: types 0-3 page, 4 is a day tap, 5 a
 * long press on a day.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnCalendarClickListener {
        fun onCalendarChanged(calendar: Calendar)
        fun onCalendarClick(calendar: Calendar)
        fun onCalendarSelected(calendar: Calendar)
    }

    interface OnCalendarSelectListener {
        fun onCalendarSelect(calendar: Calendar?)
    }

    interface OnDayClickListener {
        fun onDayClick(day: Date?)
        fun onDayLongClick(day: Date?)
    }

    /** The shown month (any day of it). */
    var calendar: Calendar? = null
    /**
     * The day painted as selected; dayCell compares it by calendar day, so its time of day never
     * matters.
     */
    var currentSelectedDay: Date? = null
    var listener: OnDayClickListener? = null
    private var calendarClickListener: OnCalendarClickListener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_calendar, this, true)
    }

    fun initCalendar() {
        calendar = Calendar.getInstance()
        findViewById<View>(R.id.leftMonthButton).setOnClickListener(CalendarClickListener(0, this))
        findViewById<View>(R.id.leftYearButton).setOnClickListener(CalendarClickListener(1, this))
        findViewById<View>(R.id.rightMonthButton).setOnClickListener(CalendarClickListener(2, this))
        findViewById<View>(R.id.rightYearButton).setOnClickListener(CalendarClickListener(3, this))
        updateView()
    }

    /**
     * Replaces any OnDayClickListener set before with one that turns a tapped Date into a
     * Calendar: a tap goes to onCalendarClick and a long press to onCalendarSelected, and a null
     * day is dropped.
     */
    fun setOnCalendarClickListener(onCalendarClickListener: OnCalendarClickListener) {
        calendarClickListener = onCalendarClickListener
        listener = object : OnDayClickListener {
            override fun onDayClick(day: Date?) {
                day?.let { onCalendarClickListener.onCalendarClick(toCalendar(it)) }
            }

            override fun onDayLongClick(day: Date?) {
                day?.let { onCalendarClickListener.onCalendarSelected(toCalendar(it)) }
            }
        }
    }

    /** Redraws the title and the day grid from [calendar]. */
    fun updateView() {
        val shown = calendar ?: return
        findViewById<TextView>(R.id.monthText).text =
            SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(shown.time)
        val days = findViewById<LinearLayout>(R.id.daysContainer)
        days.removeAllViews()
        // One header cell per character of calendar_week_days.
        days.addView(row(context.getString(R.string.calendar_week_days).map { it.toString() }.map { cell(it) }))
        val first = (shown.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        // Blank cells before day 1 put it in its weekday's column, counting from Sunday: a month
        // that starts on a Wednesday gives 4 - 1 = 3 blanks.
        val lead = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val count = first.getActualMaximum(Calendar.DAY_OF_MONTH)
        var cells = ArrayList<View>()
        // Cells are gathered seven at a time into rows: 3 blanks and 31 days make 34 cells, which
        // fill four rows and leave 6 for the last one.
        for (i in 0 until lead + count) {
            cells.add(if (i < lead) cell("") else dayCell((first.clone() as Calendar).apply {
                set(Calendar.DAY_OF_MONTH, i - lead + 1)
            }))
            if (cells.size == 7) {
                days.addView(row(cells))
                cells = ArrayList()
            }
        }
        // Cells have width 0 and weight 1, so a short last row would stretch its days; padding to
        // seven keeps the columns aligned (one blank in the example above).
        if (cells.isNotEmpty()) {
            while (cells.size < 7) cells.add(cell(""))
            days.addView(row(cells))
        }
        // Listeners get a copy, so changing what they receive never moves the shown month; this
        // runs on every redraw, including the first one from initCalendar.
        calendarClickListener?.onCalendarChanged(shown.clone() as Calendar)
    }

    private fun dayCell(day: Calendar): View = cell(day.get(Calendar.DAY_OF_MONTH).toString()).apply {
        val date = day.time
        if (isSameDay(date, currentSelectedDay)) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setTextColor(Color.WHITE)
        }
        setOnClickListener {
            // The date is stored before the event is passed on, so whatever handles types 4 and 5
            // can read it from currentSelectedDay.
            currentSelectedDay = date
            CalendarClickListener(4, this@CalendarView).onClick(it)
        }
        setOnLongClickListener {
            currentSelectedDay = date
            CalendarClickListener(5, this@CalendarView).onClick(it)
            true
        }
    }

    private fun cell(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        // 36dp whatever the screen density.
        minHeight = (36 * resources.displayMetrics.density).toInt()
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
    }

    private fun row(cells: List<View>) = LinearLayout(context).apply {
        orientation = HORIZONTAL
        cells.forEach { addView(it) }
    }

    private fun isSameDay(a: Date, b: Date?): Boolean {
        if (b == null) return false
        // Comparing the formatted year, month and day in the default time zone matches two dates
        // on the same day whatever their times.
        val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return format.format(a) == format.format(b)
    }

    private fun toCalendar(date: Date): Calendar = Calendar.getInstance().apply { time = date }
}
