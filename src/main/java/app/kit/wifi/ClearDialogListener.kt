/*
 * Dialog button handler that clears every subscription held by the deploy view model and then
 * closes the dialog.
 */
package app.kit.wifi

import android.content.DialogInterface
import com.renmevo.medicalkit.feature.add.KitWifiDeployActivity

class ClearDialogListener(private val activity: KitWifiDeployActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.run {
            viewModel.disposables.clear()
        }
        dialog.dismiss()
    }
}
