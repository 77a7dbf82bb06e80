/*
 * Dialog button handler in FamilyListActivity that adds a family through DeviceRepository; run
 * scopes the call so stringObserver is the activity model's, and which is ignored.
 */
package app.friend

import android.content.DialogInterface
import app.api.DeviceRepository
import com.renmevo.medicalkit.feature.family.FamilyListActivity

class FamilyCreateClickListener(private val activity: FamilyListActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog closes first, and progress and the result come through stringObserver.
        dialog.dismiss()
        activity.model.run { DeviceRepository.addFamily(stringObserver) }
    }
}
