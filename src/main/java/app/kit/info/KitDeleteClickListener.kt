/*
 * Dialog button handler that deletes the activity's kit through DeviceRepository, reporting
 * progress and result through the activity view model's shared observer.
 */
package app.kit.info

import android.content.DialogInterface
import app.api.DeviceRepository
import com.renmevo.medicalkit.feature.kit.KitInfoActivity

class KitDeleteClickListener(private val activity: KitInfoActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val kitId = activity.kitId
        // With a null kitId the click does nothing and no request is sent.
        if (kitId != null) {
            val observer = activity.viewModel.observer
            DeviceRepository.deleteKit(kitId, observer)
        }
    }
}
