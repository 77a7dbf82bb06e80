/*
 * Shows a centered wait layout on a transparent style; a dim amount of 0 keeps the screen behind
 * from darkening.
 */
package app.kit.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.renmevo.medicalkit.R

class WaitDialog(context: Context) : Dialog(context, R.style.Dialog_Full_Transparent) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wait)
        window?.setGravity(Gravity.CENTER)

        val params = window?.attributes
        params?.dimAmount = 0F
        window?.attributes = params
    }
}
