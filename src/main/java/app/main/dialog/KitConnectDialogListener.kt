/*
 * Dialog button handler that opens KitConnectActivity from MainActivity and then closes the
 * dialog; which button was pressed is ignored.
 */
package app.main.dialog

import android.content.DialogInterface
import android.content.Intent
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.renmevo.medicalkit.feature.main.MainActivity

class KitConnectDialogListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.startActivity(Intent(activity, KitConnectActivity::class.java))
        dialog.dismiss()
    }
}
