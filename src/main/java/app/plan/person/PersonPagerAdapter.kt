/*
 * Builds one PersonPlanFragment page per person. Each page gets the person's id under the "id"
 * argument key, which PersonPlanFragment reads back. A null list gives zero pages.
 */
package app.plan.person

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renmevo.medicalkit.data.model.PersonInfo

class PersonPagerAdapter (
        private val persons: List<PersonInfo>?, fragment: Fragment
) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = persons?.size ?: 0

    override fun createFragment(position: Int): Fragment {
        // A null id is still stored, and the page then reads its id as null and skips loading.
        val person = persons?.get(position)
        val id = person?.id
        val fragment = PersonPlanFragment()
        fragment.arguments = Bundle().apply {
            putString("id", id)
        }
        return fragment
    }

}
