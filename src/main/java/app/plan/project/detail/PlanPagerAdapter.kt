/*
 * Supplies one PlanProjectFragment page per PlanInfo in the list. Each page gets the consumer id
 * and its plan through the fragment's arguments, and the fragment reads them back under the same
 * two keys.
 */
package app.plan.project.detail

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renmevo.medicalkit.data.model.PlanInfo

class PlanPagerAdapter(
    private val consumerId: String?,
    private val planList: MutableList<PlanInfo>?,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        // A null list yields no pages.
        return planList?.size ?: 0
    }

    override fun createFragment(position: Int): Fragment {
        return PlanProjectFragment()
            .apply {
                val data = Bundle()
                data.putString("id", consumerId)
                data.putParcelable("extra", planList?.get(position))
                arguments = data
            }
    }
}
