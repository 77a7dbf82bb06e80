/*
 * Shows the plan screen: person tabs over a pager of per-person plan pages, plus a banner of plan
 * items. Both are driven by LiveData in the activity-scoped MainViewModel. A persons reply with
 * code "200" and a non-empty list builds the pager, and any other code shows the error view. A
 * planList reply with code "200" fills the banner. Changes to KitRepository.wifiFlag reload
 * persons right away while the fragment is resumed. Otherwise they clear hasLoaded so loadData
 * reloads later.
 */
package app.plan

import android.view.View
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.StringUtils
import com.google.android.material.tabs.TabLayoutMediator
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PersonInfo
import com.renmevo.medicalkit.widget.banner.SingleBannerLayoutManager
import app.ui.base.BaseFragment
import app.main.dialog.MainViewModel
import app.kit.data.KitRepository
import app.plan.person.PersonPagerAdapter
import banner.BannerAdapter
import banner.PlanItem
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

class PlanFragment : BaseFragment() {

    companion object {
        private const val startIndex = 0
    }

    /**
     * Scoped to the host activity, so this fragment and others in the same activity share persons,
     * planList and refreshEnabled.
     */
    private val viewModel: MainViewModel by activityViewModels()

    override fun getLayoutId(): Int = R.layout.fragment_plan

    override fun initListeners() {
        viewModel.persons.observe(viewLifecycleOwner) {
            if ("200" == it.code) {
                it.data?.let { list ->
                    if (list.isNotEmpty()) {
                        setupPager(list)
                    }
                }
            } else {
                // The retry handler reaches this fragment through OuterHolder and reloads persons.
                showError(it.error, RetryClickListener(OuterHolder(this)))
            }
        }
        viewModel.planList.observe(viewLifecycleOwner) {
            if ("200" == it.code) {
                // An empty or null plan list still gives the banner a single placeholder item, so
                // the banner always has at least one entry.
                setupBanner(
                    if (it.data.isNullOrEmpty()) listOf(
                        PlanItem(
                            StringUtils.getString(2131755233),
                            "",
                            StringUtils.getString(R.string.is_not_set)
                        )
                    ) else it.data.map { plan -> PlanItem(plan) }
                )
            }
        }
        KitRepository.wifiFlag.observe(viewLifecycleOwner) {
            // Reload now only while resumed; otherwise reset hasLoaded so loadData reloads.
            if (isResumed) {
                viewModel.loadPersons()
            } else {
                hasLoaded = false
            }
        }
    }


    private fun setupPager(persons: List<PersonInfo>) {
        val vp_fragment_plan_medical = requireView().findViewById<ViewPager2>(R.id.vp_fragment_plan_medical)
        val tl_fragment_plan_medical = requireView().findViewById<TabLayout>(R.id.tl_fragment_plan_medical)
        // Keeps one page on each side alive, and swiping is turned off, so only tab taps change
        // the page.
        vp_fragment_plan_medical.offscreenPageLimit = 1
        vp_fragment_plan_medical.isUserInputEnabled = false
        // The adapter and the tab strategy share this one copy, so their sizes match position for
        // position.
        val personList = mutableListOf<PersonInfo>()
        personList.addAll(persons)
        vp_fragment_plan_medical.adapter = PersonPagerAdapter(personList, this)
        // autoRefresh is false, so the tabs are not rebuilt when the adapter's data changes. Each
        // new persons result instead replaces the adapter and attaches a new mediator.
        TabLayoutMediator(
            tl_fragment_plan_medical, vp_fragment_plan_medical,
            false, PersonTabStrategy(personList)
        ).attach()
    }

    private class OuterHolder(val fragment: PlanFragment)

    // Retry button of the error view: reload the persons and notify the kit repository
    private class RetryClickListener(private val holder: OuterHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.fragment.run {
                viewModel.loadPersons()
                KitRepository.notifyConnected()
            }
        }

    }

    private fun setupBanner(list: List<PlanItem>) {
        val rv_fragment_plan_banner = requireView().findViewById<RecyclerView>(R.id.rv_fragment_plan_banner)
        rv_fragment_plan_banner.layoutManager =
            SingleBannerLayoutManager(activity)
        rv_fragment_plan_banner.adapter = BannerAdapter(list)
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume, so the shared model enables refresh whenever this screen
        // comes to the front.
        viewModel.refreshEnabled.value = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
        viewModel.loadPersons()
    }
}
