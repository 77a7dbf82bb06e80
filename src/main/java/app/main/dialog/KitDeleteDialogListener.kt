/*
 * Dialog button handler that asks DeviceRepository to delete the given kit, sending the outcome to
 * MainViewModel.unbindResult, then dismisses the dialog.
 */
package app.main.dialog

import android.content.DialogInterface
import app.api.DeviceRepository
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.feature.main.MainActivity

class KitDeleteDialogListener(private val activity: MainActivity, private val kitInfo: KitInfo) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val viewModel = activity.viewModel
        val observer = KitDeleteObserver(viewModel)
        DeviceRepository.deleteKit(kitInfo.id, observer)
        // The dialog closes right after the request starts, without waiting for its result.
        dialog.dismiss()
    }
}
