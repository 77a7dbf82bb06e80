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

    private val viewModel: MainViewModel by activityViewModels()
    private val sharedViewModel: MainViewModel by activityViewModels()

    override fun getLayoutId(): Int = R.layout.fragment_plan

    override fun initListeners() {
        planViewModel.persons.observe(viewLifecycleOwner) {
            // Only code "200" counts as success. A null or empty person list leaves the current
            // pager unchanged.
            if ("200" == it.code) {
                it.data?.let { list ->
                    if (list.isNotEmpty()) {
                        setupPager(list)
                    }
                }
            } else {
                showError(it.error, AddClickListener(OuterHolder(this)))
            }
        }
        planViewModel.planList.observe(viewLifecycleOwner) {
            if ("200" == it.code) {
                // A missing or empty plan list still shows one placeholder banner item rather than
                // an empty banner.
                setupBanner(
                    if (it.data.isNullOrEmpty()) listOf(
                        PlanItem(
                            StringUtils.getString(2131755233),
                            "",
                            StringUtils.getString(R.string.is_not_set)
                        )
                    ) else it.data.map { i -> PlanItem(i) }
                )
            }
        }
        KitRepository.wifiFlag.observe(viewLifecycleOwner) {
            // Below loadState 7, persons are not reloaded now and hasLoaded is reset instead.
            if (isResumed) {
                planViewModel.loadPersons()
            } else {
                hasLoaded = false
            }
        }
    }


    private fun setupPager(persons: List<PersonInfo>) {
        val vp_fragment_plan_medical = requireView().findViewById<ViewPager2>(R.id.vp_fragment_plan_medical)
        val tl_fragment_plan_medical = requireView().findViewById<TabLayout>(R.id.tl_fragment_plan_medical)
        vp_fragment_plan_medical.offscreenPageLimit = 1
        // Swiping is disabled, so pages change only through the tabs.
        vp_fragment_plan_medical.isUserInputEnabled = false
        // The adapter and the tab strategy share this one list, so tab titles line up with pages
        // by position.
        val planList = mutableListOf<PersonInfo>()
        planList.addAll(persons)
        vp_fragment_plan_medical.adapter = PersonPagerAdapter(planList, this)
        // autoRefresh is false, so tabs are built once at attach and are not rebuilt when the
        // adapter changes.
        TabLayoutMediator(
            tl_fragment_plan_medical, vp_fragment_plan_medical,
            false, PersonTabStrategy(planList)
        ).attach()
    }

    private class OuterHolder(val fragment: PlanFragment)

    // Retry button of the error view: reload the persons and notify the kit repository
    private class AddClickListener(private val outerFragment: OuterHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            outerFragment.fragment.run {
                planViewModel.loadPersons()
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
        // This runs on every resume, including a return from another screen.
        sharedViewModel.refreshEnabled.value = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
        planViewModel.loadPersons()
    }

    private val planViewModel: MainViewModel get() = viewModel
}
