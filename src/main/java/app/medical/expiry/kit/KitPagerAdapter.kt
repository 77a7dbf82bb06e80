/*
 * Pager adapter that makes one KitExpiryFragment per kit and passes it that kit under "extra", the
 * key KitExpiryFragment reads.
 */
package app.medical.expiry.kit

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renmevo.medicalkit.data.model.KitInfo

class KitPagerAdapter(
    private val kits: List<KitInfo>?,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    /**
     * A null list gives zero pages, so no fragment is created.
     */
    override fun getItemCount(): Int = kits?.size ?: 0

    override fun createFragment(position: Int): Fragment {
        val kitInfo = this.kits?.get(position)
        return KitExpiryFragment().apply {
            arguments = Bundle().apply {
                putParcelable("extra", kitInfo)
            }
        }
    }
}
