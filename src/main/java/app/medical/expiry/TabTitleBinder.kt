/*
 * Sets each tab's text to the name of the kit at the same position, so the list must line up with
 * the pager's items.
 */
package app.medical.expiry

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renmevo.medicalkit.data.model.KitInfo

class TabTitleBinder(val kits: List<KitInfo>) :
    TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = kits[position].name
    }
}
