/*
 * Shows one kit's status, temperature and humidity from the KitInfo passed under "extra", picks
 * the action button, and fills a tab pager of medicine lists for that kit. The app bar offset
 * listener and onResume both push whether the bar is fully expanded into refreshEnabled on the
 * activity-scoped MainViewModel, which all kit pages share. loadData builds one MedicalFragmentTag
 * list that feeds both the pager adapter and the tab labels.
 */
package app.home.kit

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import app.main.dialog.MainViewModel
import app.medical.list.MedicalFragmentTag
import app.medical.list.MedicalPagerAdapter
import app.ui.base.BaseFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.KitInfo
import com.blankj.utilcode.util.StringUtils

class KitFragment : BaseFragment() {

    /**
     * Scoped to the activity, so every KitFragment page and each KitSelectListener write into the
     * same MainViewModel instance.
     */
    val viewModel by activityViewModels<MainViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_medical
    }

    override fun initListeners() {
        requireView().findViewById<AppBarLayout>(R.id.abl_fragment_medical).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, offset: Int) {
                // An offset of 0 means the bar is fully expanded. Any negative offset while it
                // collapses gives false, which turns refresh off.
                appBarExpanded = offset == 0
                viewModel.refreshEnabled.value = appBarExpanded
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Re-publish on resume so the shared refreshEnabled value matches the page now visible, not the
        // last page scrolled.
        viewModel.refreshEnabled.value = appBarExpanded
    }

    /**
     * Starts as true, so a page that resumes before any offset callback reports refresh as
     * enabled.
     */
    private var appBarExpanded = true

    override fun loadData() {
        // The value may be null if the argument is missing or the adapter stored a null entry. In
        // that case the status views and the add button keep their layout defaults, and kitId
        // below is null.
        val data = arguments?.getParcelable<KitInfo>("extra")
        if (null != data) {
            requireView().findViewById<TextView>(R.id.tv_fragment_medical_kit_status).setText(data.getShowState())
            requireView().findViewById<ImageView>(R.id.iv_fragment_medical_kit_status).setImageResource(data.getShowImg())
            requireView().findViewById<TextView>(R.id.tv_fragment_medical_kit_temperature).setText(data.getShowTemperature())
            requireView().findViewById<TextView>(R.id.tv_fragment_medical_kit_humidity).setText(data.getShowHumidity())
            // A kit that is not normal gets the re-pair button, which selects this kit. Otherwise
            // it opens the screen for adding a medicine.
            if (!(1 == data.state && 1 == data.aly)) {
                requireView().findViewById<ImageView>(R.id.iv_fragment_medical_add).setImageResource(R.mipmap.kit_seed)
                requireView().findViewById<TextView>(R.id.tv_fragment_medical_add).setText(R.string.seed)
                requireView().findViewById<ConstraintLayout>(R.id.cl_fragment_medical_add).setOnClickListener(KitSelectListener(this, data))
            } else {
                requireView().findViewById<ImageView>(R.id.iv_fragment_medical_add).setImageResource(R.mipmap.kit_add)
                requireView().findViewById<TextView>(R.id.tv_fragment_medical_add).setText(R.string.add)
                requireView().findViewById<ConstraintLayout>(R.id.cl_fragment_medical_add).setOnClickListener(AddMedicalListener(this))
            }
        }

        // Keeps one neighbouring page alive. With user input disabled, pages change only through
        // tab taps.
        requireView().findViewById<ViewPager2>(R.id.vp_fragment_home_kit).offscreenPageLimit = 1
        requireView().findViewById<ViewPager2>(R.id.vp_fragment_home_kit).isUserInputEnabled = false

        val kitId = data?.id

        // The order of this list is the page order. Position 0 has no filter, and each later tab
        // passes its string code unchanged as the third value.
        val tabs = mutableListOf<MedicalFragmentTag>().apply {
            add(MedicalFragmentTag(StringUtils.getString(R.string.all), kitId, null))
            add(MedicalFragmentTag(StringUtils.getString(R.string.past_due), kitId, "99"))
            add(MedicalFragmentTag(StringUtils.getString(R.string.one_month), kitId, "1"))
            add(MedicalFragmentTag(StringUtils.getString(R.string.three_month), kitId, "2"))
            add(MedicalFragmentTag(StringUtils.getString(R.string.half_year), kitId, "3"))
        }

        // 绑定TabLayout和ViewPager2
        requireView().findViewById<ViewPager2>(R.id.vp_fragment_home_kit).adapter = MedicalPagerAdapter(tabs, this)

        val layout = requireView().findViewById<TabLayout>(R.id.tl_fragment_home_kit)
        // Passing false for autoRefresh means tabs are not rebuilt when the adapter's data
        // changes. That is fine here because the tab list is fixed once built.
        TabLayoutMediator(layout, requireView().findViewById<ViewPager2>(R.id.vp_fragment_home_kit), false, TabTextBinder(tabs)).attach()
    }

    /**
     * Looks up names by position, so it must get the same list the adapter got. Otherwise labels
     * mismatch or the lookup goes out of range.
     */
    class TabTextBinder(private val tabs: List<MedicalFragmentTag>) : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            tab.text = tabs[position].name
        }
    }
}
