/*
 * Shows one kit's medicines split into five expiry filter pages. loadData reads the KitInfo that
 * KitPagerAdapter stored under "extra". It builds one MedicalFragmentTag per filter, each holding
 * the kit id and a filter code. The same list feeds MedicalPagerAdapter and the tab titles, so
 * they match by index. The add button opens MedicalActivity.
 */
package app.medical.expiry.kit

import android.content.Intent
import android.os.Parcelable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.medical.list.MedicalPagerAdapter
import app.medical.list.MedicalFragmentTag
import app.ui.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.feature.medical.MedicalActivity
import com.blankj.utilcode.util.StringUtils

class KitExpiryFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_expiry_kit
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
        val kit = arguments?.getParcelable<KitInfo>("extra")
        // Null when no argument is present, so every tab is then built without a kit id.
        val kitId = kit?.id
        val list = arrayListOf<MedicalFragmentTag>()
        // The first tab has no filter code, and the other four carry the codes below; this order
        // is also the tab order.
        list.add(MedicalFragmentTag(StringUtils.getString(R.string.all), kitId, null))
        list.add(MedicalFragmentTag(StringUtils.getString(R.string.past_due), kitId, "99"))
        list.add(MedicalFragmentTag(StringUtils.getString(R.string.one_month), kitId, "1"))
        list.add(MedicalFragmentTag(StringUtils.getString(R.string.three_month), kitId, "2"))
        list.add(MedicalFragmentTag(StringUtils.getString(R.string.half_year), kitId, "3"))
        requireView().findViewById<ViewPager2>(R.id.vp_fragment_expiry_kit).apply {
            offscreenPageLimit = 1
            // Swiping is disabled, so the filter changes only when a tab is tapped.
            isUserInputEnabled = false
            adapter = MedicalPagerAdapter(list, this@KitExpiryFragment)
            TabLayoutMediator(
                requireView().findViewById<TabLayout>(R.id.tl_fragment_expiry_kit),
                requireView().findViewById<ViewPager2>(R.id.vp_fragment_expiry_kit),
                false
            ) { tab: TabLayout.Tab, position: Int ->
                tab.text = list[position].name
            }.attach()
        }
    }

    override fun initListeners() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_fragment_expiry_kit_add).setOnClickListener {
            // Does nothing if the fragment has no activity; the "key" extra is sent as an explicit
            // null Parcelable.
            activity?.run {
                startActivity(
                    Intent(this, MedicalActivity::class.java).putExtra(
                        "key",
                        null as Parcelable?
                    )
                )
            }
        }
    }
}
