/*
 * Dialog button handler that opens MedicalActivity for the chosen drug and then closes the dialog.
 */
package app.main.dialog

import android.content.DialogInterface
import android.content.Intent
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.feature.main.MainActivity
import com.renmevo.medicalkit.feature.medical.MedicalActivity

class MedicalOpenDialogListener(
    private val activity: MainActivity,
    private val medicalInfo: MedicalInfo
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The drug travels as the "key" extra, so putExtra only compiles if MedicalInfo is
        // Parcelable or Serializable, and MedicalActivity must read it under that same key.
        activity.startActivity(Intent(activity, MedicalActivity::class.java).putExtra("key", medicalInfo))
        dialog.dismiss()
    }
}
