package app.plan.person

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renmevo.medicalkit.data.model.PlanInfo

class PlanTabStrategy(private val plans: List<PlanInfo>) :
        TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // position must be below plans.size, so the list must hold one entry per pager page.
        tab.text = plans[position].name
    }

}
