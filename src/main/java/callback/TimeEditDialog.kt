/*
 * The hour and minute lists serve both as the wheels' items and as the lookup for the chosen
 * index, so the time a button reports is exactly the labels shown. The listener is read on each
 * click, so it can be set before or after the dialog is shown.
 */
package callback

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.widget.time.wheel.WheelVew
import java.util.Calendar

/**
 * Bottom dialog picking a dose time "HH:mm" on two wheels (hours, minutes). Sure hands the time to
 * onItemSelected, delete to onItemDeleted, cancel calls onDismissed; each closes the dialog.
 */
class TimeEditDialog(context: Context) : Dialog(context, R.style.PlanTimeDialog) {

    /**
     * "%02d" pads to two digits, so 7 becomes "07" and each list index equals its number.
     */
    private val hours = (0..23).map { String.format("%02d", it) }
    private val minutes = (0..59).map { String.format("%02d", it) }

    private var listener: TextActionListener? = null

    fun setTextActionListener(listener: TextActionListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_time_edit)
        window?.let {
            val params = it.attributes
            // Width is set to the full screen width in pixels and gravity to the bottom, so the
            // dialog spans the screen at its foot.
            params.width = context.resources.displayMetrics.widthPixels
            it.attributes = params
            it.setGravity(Gravity.BOTTOM)
        }
        // The wheels open on the current time.
        val now = Calendar.getInstance()
        hourWheel().apply {
            setTextSize(20f)
            setItemsVisibleCount(5)
            setItems(hours)
            // HOUR_OF_DAY runs 0 to 23 and MINUTE 0 to 59, the same as the list indexes, so at
            // 14:05 the wheels open on "14" and "05".
            setInitPosition(now.get(Calendar.HOUR_OF_DAY))
        }
        minuteWheel().apply {
            setTextSize(20f)
            setItemsVisibleCount(5)
            setItems(minutes)
            setInitPosition(now.get(Calendar.MINUTE))
        }
        findViewById<TextView>(R.id.tv_dialog_time_cancel).setOnClickListener {
            listener?.onDismissed()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_dialog_time_delete).setOnClickListener {
            listener?.onItemDeleted(selectedTime())
            dismiss()
        }
        findViewById<TextView>(R.id.tv_dialog_time_sure).setOnClickListener {
            listener?.onItemSelected(selectedTime())
            dismiss()
        }
    }

    /**
     * Looked up on each call, so selectedTime needs onCreate to have set the content view.
     */
    private fun hourWheel() = findViewById<WheelVew>(R.id.hour_dialog_time)

    private fun minuteWheel() = findViewById<WheelVew>(R.id.minute_dialog_time)

    /** The time in the centre band of the two wheels, "HH:mm". */
    fun selectedTime(): String =
            "${hours[hourWheel().selectedItem]}:${minutes[minuteWheel().selectedItem]}"
}
