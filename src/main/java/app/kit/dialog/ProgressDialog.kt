/*
 * Shows a centered, undimmed progress wheel with a percentage label that callers update as work
 * advances.
 */
package app.kit.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.widget.progress.ProgressWheel
import com.blankj.utilcode.util.StringUtils

class ProgressDialog(context: Context) : Dialog(context, R.style.Dialog_Full_Transparent) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
        window?.setGravity(Gravity.CENTER)

        val params = window?.attributes
        params?.dimAmount = 0F
        window?.attributes = params
    }

    /**
     * Takes a fraction: 0.42 sets the wheel to 0.42 and the label to 42, and truncation makes
     * 0.999 show 99. Call it only after the dialog is shown, since the views exist once onCreate
     * sets the layout.
     */
    fun updateProgress(progress: Double) {
        findViewById<ProgressWheel>(R.id.pw_dialog_progress_bar).progress = progress.toFloat()
        findViewById<TextView>(R.id.tv_dialog_progress_bar).text =
            StringUtils.getString(R.string.percent_sign, (progress * 100).toInt())
    }
}
