/*
 * Titles each tab with the name of the KitInfo at the same position, taken from the list the pager
 * adapter also uses.
 */
package app.home.weather

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renmevo.medicalkit.data.model.KitInfo

class TabTitleConfigurator(private val items: List<KitInfo>) :
    TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = items[position].name
    }
}
