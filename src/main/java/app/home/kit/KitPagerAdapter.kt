/*
 * Feeds a ViewPager2 with one KitFragment per KitInfo, passing each kit under the "extra" key that
 * loadData reads. A null list gives zero pages.
 */
package app.home.kit

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renmevo.medicalkit.data.model.KitInfo

class KitPagerAdapter(private val kits: List<KitInfo>?, fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return kits?.size ?: 0
    }

    override fun createFragment(position: Int): Fragment {
        // 根据position返回对应的子项的Fragment
        return KitFragment().apply {
            arguments = Bundle().apply { putParcelable("extra", kits?.get(position)) }
        }
    }
}
