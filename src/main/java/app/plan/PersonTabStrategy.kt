/*
 * Labels each pager tab with the name of the person at the same position, so the list needs one
 * entry for every pager page.
 */
package app.plan

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renmevo.medicalkit.data.model.PersonInfo

class PersonTabStrategy (private val tabs: List<PersonInfo>) :
    TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = tabs[position].name
    }

}
