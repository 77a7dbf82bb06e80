/*
 * Dialog button handler that leaves a family through DeviceRepository, passing no id and ignoring
 * which button was pressed.
 */
package app.friend

import android.content.DialogInterface
import app.api.DeviceRepository
import com.renmevo.medicalkit.feature.family.FamilyListActivity

class FamilyQuitClickListener(private val activity: FamilyListActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog closes before the request is made.
        dialog.dismiss()
        // Calls quitFamily, and the outcome lands in operationResult through stringObserver.
        activity.model.run { DeviceRepository.quitFamily(stringObserver) }
    }
}
