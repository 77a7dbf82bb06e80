/*
 * Dialog button handler that removes one family member through DeviceRepository, the one whose
 * FamilyInfo was given at construction; which is ignored.
 */
package app.friend

import android.content.DialogInterface
import app.api.DeviceRepository
import com.renmevo.medicalkit.data.model.FamilyInfo
import com.renmevo.medicalkit.feature.family.FamilyListActivity

class MemberDeleteClickListener(
    private val activity: FamilyListActivity,
    private val familyInfo: FamilyInfo
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Dismissed before the request is made.
        dialog.dismiss()
        activity.model.run {
            // Deletes the member captured when this listener was built, and the outcome arrives in
            // operationResult.
            DeviceRepository.deleteMember(familyInfo.id, stringObserver)
        }
    }
}
