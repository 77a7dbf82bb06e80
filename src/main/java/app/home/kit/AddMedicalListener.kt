/*
 * Click handler on the kit fragment that opens MedicalActivity with its "key" extra set but
 * holding null, so the screen gets no object to start from.
 */
package app.home.kit

import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.renmevo.medicalkit.feature.medical.MedicalActivity

class AddMedicalListener(private val owner: KitFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // activity is null once the fragment is detached, so a late click does nothing.
        owner.activity?.run {
            // The null is cast so the Parcelable overload is chosen. The extra is present but
            // holds null.
            startActivity(Intent(this, MedicalActivity::class.java).putExtra("key", null as Parcelable?))
        }
    }
}
