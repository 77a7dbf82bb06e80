/*
 * Tests PlanFragment hosted on its own. Users and plans are created through the API under two
 * sign-ins, and then the family tables are written straight into the server so that the viewer
 * follows the other user. The fragment fetches the followed persons and builds one tab per person
 * and a banner of today's doses. It also adds one child PersonPlanFragment per person, whose own
 * TabLayout lists that person's plans. The last test makes the person-list route throw, retries
 * after restoring the normal routes, and restores them again in finally so the override never
 * outlives the test, even when an assertion fails.
 */
package app.plan

import android.widget.TextView
import app.plan.person.PersonPlanFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renmevo.medicalkit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import stub.backend.Fail
import stub.backend.PlanRoutes

/** Job 1: the plan tab, one tab per followed person, today's banner, each person's plans, the error view. */
class PlanTabTest : PlanTestSupport() {

    /** Both in one family, each sharing its plans, [viewer] following [other]'s (the family area's tables). */
    private fun family(viewer: String, other: String) {
        // Both rows share familyId F1, and only the viewer's row has creator true. concernProject
        // is copied into an ArrayList so the stored list is mutable.
        fun member(user: String, follows: List<String>) = mutableMapOf<String, Any?>("id" to server.nextId(),
                "familyId" to "F1", "platUserId" to user, "creator" to (user == viewer), "shareMacState" to "1",
                "shareProjectState" to "1", "concernMac" to ArrayList<String>(), "concernProject" to ArrayList(follows))
        server.table("families").add(mutableMapOf("id" to "F1", "platUserId" to viewer))
        server.table("members").add(member(viewer, listOf(other)))
        server.table("members").add(member(other, listOf(viewer)))
    }

    @Test
    fun showsPersonsTodaysBannerAndEachPersonsPlans() {
        // The other user signs in first and creates a long-term plan under that session. Signing
        // in as me then replaces the saved session, so the fragment loads as me.
        val other = signIn("13900000001").platUser.id
        addPlan("钙片", day(0), null, listOf("07:00"))
        val me = signIn("13800000001").platUser.id
        addPlan("降压药", day(0), day(2), listOf("08:00", "20:00"))
        family(me, other)
        val fragment = host(PlanFragment())
        val view = fragment.requireView()

        val persons = view.findViewById<TabLayout>(R.id.tl_fragment_plan_medical)
        waitUntil { persons.tabCount == 2 }
        // The tabs are titled by phone: the viewer first, then the followed person.
        assertEquals(listOf("13800000001", "13900000001"), (0..1).map { persons.getTabAt(it)!!.text })
        val banner = view.findViewById<RecyclerView>(R.id.rv_fragment_plan_banner)
        waitUntil { banner.adapter != null }
        // An item count of Int.MAX_VALUE is the size of a looping banner, not a number of rows.
        assertEquals(Int.MAX_VALUE, banner.adapter!!.itemCount) // two doses of mine today: the banner turns

        // each person's page: that person's plans as tabs
        persons.getTabAt(1)!!.select()
        // Finds the child PersonPlanFragment whose id argument is person and whose view exists,
        // and returns its plan tab titles. It gives null while that page has no view yet, so the
        // wait below keeps polling.
        fun pageTabs(person: String) = fragment.childFragmentManager.fragments.filterIsInstance<PersonPlanFragment>()
                .firstOrNull { it.arguments?.getString("id") == person && it.view != null }
                ?.requireView()?.findViewById<TabLayout>(R.id.tl_fragment_plan_person)
                ?.let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }
        // Each page lists only its own person's plans: mine has the short-term plan, and the
        // other's has the long-term one.
        waitUntil { pageTabs(me) == listOf("降压药") && pageTabs(other) == listOf("钙片") }
    }

    @Test
    fun personWithoutPlansGetsPlaceholderTab() {
        signIn("13800000002")
        val fragment = host(PlanFragment())
        val activity = fragment.requireActivity()
        // Looked up on the activity with ?., because the person page's TabLayout exists only once
        // the child fragment has been built.
        waitUntil { activity.findViewById<TabLayout>(R.id.tl_fragment_plan_person)?.tabCount == 1 }
        assertEquals("暂无计划", activity.findViewById<TabLayout>(R.id.tl_fragment_plan_person).getTabAt(0)!!.text)
    }

    @Test
    fun failedPersonListShowsErrorViewAndRetryLoads() {
        signIn("13800000003")
        // Overrides the person-list route so that every call fails with this message.
        server.post("/xyx/consumer/family/member/queryAttention") { throw Fail("服务繁忙") }
        try {
            val fragment = host(PlanFragment())
            val view = fragment.requireView()
            waitUntil { view.findViewById<TextView>(R.id.tv_error_view_message)?.text == "服务繁忙" }
            // Restoring the normal routes before the retry click lets the reload succeed with a
            // single person, the user alone.
            PlanRoutes.register(server)
            view.findViewById<TextView>(R.id.tv_error_view_btn).performClick()
            val persons = view.findViewById<TabLayout>(R.id.tl_fragment_plan_medical)
            waitUntil { persons.tabCount == 1 }
        } finally {
            PlanRoutes.register(server)
        }
    }
}
