/*
 * Shows one person's plans as tabs over a pager. It reads the person id from its "id" argument and
 * observes that person's plan LiveData from KitRepository. A "200" reply with no content builds a
 * single placeholder tab, and otherwise one tab per plan. The add button opens PlanListActivity.
 */
package app.plan.person

import android.content.Intent
import com.google.android.material.tabs.TabLayoutMediator
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PlanInfo
import com.renmevo.medicalkit.feature.plan.PlanListActivity
import app.kit.data.KitRepository
import app.plan.project.detail.PlanPagerAdapter
import app.ui.base.BaseFragment
import app.user.session.UserSession
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

class PersonPlanFragment : BaseFragment() {

    /**
     * Null when the fragment has no arguments or no "id" entry, and loadData then does nothing.
     */
    private val id: String? get() = if (arguments != null) requireArguments().getString("id") else null

    override fun getLayoutId(): Int = R.layout.fragment_plan_person

    override fun loadData() {
        id?.let { personId ->
            KitRepository.getPlanLiveData(personId).observe(viewLifecycleOwner) {
                if ("200" == it.code) {
                    if (it.data == null || it.data.content.isEmpty()) {
                        // Show a single placeholder tab when the person has no plans
                        setupPager(
                            listOf(
                                PlanInfo(
                                    "", "暂无计划", 1, "", "", 1, emptyList(), null
                                )
                            )
                        )
                    } else {
                        setupPager((it.data).content)
                    }
                }
            }
        }
    }

    override fun initListeners() {
        // The extra under "key" is the session user's id, not this page's person id.
        requireView().findViewById<ImageView>(R.id.iv_fragment_plan_person_add).setOnClickListener {
            activity?.let { hostActivity ->
                hostActivity.startActivity(
                    Intent(hostActivity, PlanListActivity::class.java).putExtra(
                        "key", UserSession.getUserId()
                    )
                )
            }
        }
    }

    private fun setupPager(plans: List<PlanInfo>) {
        val vp_fragment_plan_person = requireView().findViewById<ViewPager2>(R.id.vp_fragment_plan_person)
        val tl_fragment_plan_person = requireView().findViewById<TabLayout>(R.id.tl_fragment_plan_person)
        // As in PlanFragment, swiping is disabled and one page on each side stays alive.
        vp_fragment_plan_person.offscreenPageLimit = 1
        vp_fragment_plan_person.isUserInputEnabled = false
        val planList = mutableListOf<PlanInfo>()
        planList.addAll(plans)
        // The person id goes to every plan page along with the copied list.
        vp_fragment_plan_person.adapter = PlanPagerAdapter(id, planList, this)
        // autoRefresh is false, so a later reply builds a new adapter and mediator rather than
        // updating the tabs in place.
        TabLayoutMediator(
            tl_fragment_plan_person, vp_fragment_plan_person,
            false, PlanTabStrategy(planList)
        ).attach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
