/*
 * Creates one MedicalListFragment per tag for a ViewPager2, passing the tag's id and type as the
 * "id" and "type" arguments that the fragment reads into its view model.
 */
package app.medical.list

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MedicalPagerAdapter(
    private val data: List<MedicalFragmentTag>,
    fragment: Fragment
) : FragmentStateAdapter(
    fragment
) {
    override fun getItemCount() = data.size

    override fun createFragment(position: Int): Fragment {
        val id = data[position].id
        val type = data[position].type
        return MedicalListFragment().apply {
            arguments = Bundle().apply {
                putString("id", id)
                putString("type", type)
            }
        }
    }
}
