/*
 * On click, publishes its kit as selectedKit in the owner fragment's activity-scoped
 * MainViewModel.
 */
package app.home.kit

import android.view.View
import com.renmevo.medicalkit.data.model.KitInfo

class KitSelectListener(private val owner: KitFragment, private val kit: KitInfo) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.viewModel.selectedKit.value = kit
    }
}
