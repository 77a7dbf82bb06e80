/*
 * Dialog button handler that asks KitRepository to refresh, closes the dialog and then finishes
 * the deploy activity.
 */
package app.kit.wifi

import android.content.DialogInterface
import app.kit.data.KitRepository
import com.renmevo.medicalkit.feature.add.KitWifiDeployActivity

class ExitDialogListener(private val activity: KitWifiDeployActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        KitRepository.notifyRefresh()
        dialog.dismiss()
        activity.finish()
    }
}
