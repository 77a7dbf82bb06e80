/*
 * Shows one tab per medical kit from KitRepository's kit list. loadData observes that list while
 * the view lives. On a "200" code it hides the error view and passes the kits to setupPager, or
 * one placeholder kit when there are none. On any other code it shows an error whose reload goes
 * through ReloadClickListener. setupPager builds the pager adapter and the tab titles from one
 * shared copy of the list, so tab N names page N's kit.
 */
package app.medical.expiry

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import app.kit.data.KitRepository
import app.main.dialog.MainViewModel
import app.medical.expiry.kit.KitPagerAdapter
import app.ui.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.KitInfo

class MedicalExpiryFragment : BaseFragment() {
    private val viewModel: MainViewModel by activityViewModels()

    override fun getLayoutId(): Int = R.layout.fragment_expiry_medical

    // The mediator that binds the tabs now; the next setupPager detaches it.
    private var tabMediator: TabLayoutMediator? = null
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0

        /**
         * Private extension in the companion so loadData can call it on this fragment; each
         * successful emission runs it again and replaces the adapter and its pages.
         */
        private fun MedicalExpiryFragment.setupPager(list: List<KitInfo>) {
            requireView().findViewById<ViewPager2>(R.id.vp_fragment_expiry_medical).also { viewPager ->
                viewPager.offscreenPageLimit = 1
                // Swiping is off, so pages change only when a tab is selected.
                viewPager.isUserInputEnabled = false
                val kits = arrayListOf<KitInfo>().apply { addAll(list) }
                viewPager.adapter = KitPagerAdapter(
                    kits,
                    this@setupPager
                )
                // The old mediator is detached so it stops listening to the same tab layout and
                // pager. The adapter is set above first because attach needs a pager that already
                // has one.
                tabMediator?.detach()
                tabMediator = TabLayoutMediator(
                    requireView().findViewById<TabLayout>(R.id.tl_fragment_expiry_medical),
                    requireView().findViewById<ViewPager2>(R.id.vp_fragment_expiry_medical),
                    false,
                    TabTitleBinder(kits)
                ).apply { attach() }
            }
        }
    }

    override fun loadData() {
        KitRepository.observeKitList(viewLifecycleOwner, {
            when (it.code) {
                "200" -> {
                    errorView?.visibility = View.GONE
                    if (it.data == null || it.data!!.content.isEmpty()) {
                        // Show a single placeholder tab when there are no kits
                        setupPager(listOf(KitInfo("暂无药箱")))
                    } else {
                        setupPager(it.data!!.content)
                    }
                }

                else -> {
                    showError(
                        it.error,
                        ReloadClickListener
                    )
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Each time this screen resumes, refresh is switched back on in the activity-scoped view
        // model.
        viewModel.refreshEnabled.value = true
    }
}
