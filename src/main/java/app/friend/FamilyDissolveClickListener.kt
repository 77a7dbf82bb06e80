/*
 * Dialog button handler that dissolves a family through DeviceRepository; no family id is passed,
 * so which family is left to DeviceRepository.
 */
package app.friend

import android.content.DialogInterface
import app.api.DeviceRepository
import com.renmevo.medicalkit.feature.family.FamilyListActivity

class FamilyDissolveClickListener(private val activity: FamilyListActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog closes before the request is made.
        dialog.dismiss()
        // Dissolves the family, with progress and the outcome reported through stringObserver into
        // operationResult.
        activity.model.run { DeviceRepository.dissolveFamily(stringObserver) }
    }
}
