package app.plan

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renmevo.medicalkit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import stub.backend.Fail
import stub.backend.PlanRoutes

/** Job 1: the plan tab, one tab per followed person, today's banner, each person's plans, the error view. */
class PlanTabTest : PlanTestSupport() {

    @Test
    fun showsPersonsTodaysBannerAndEachPersonsPlans() {
        signIn("13800000001")
        addPlan("降压药", day(0), day(2), listOf("08:00", "20:00"))
        val fragment = host(PlanFragment())
        val view = fragment.requireView()

        val persons = view.findViewById<TabLayout>(R.id.tl_fragment_plan_medical)
        waitUntil { persons.tabCount == 1 }
        assertEquals("13800000001", persons.getTabAt(0)!!.text)
        val banner = view.findViewById<RecyclerView>(R.id.rv_fragment_plan_banner)
        waitUntil { banner.adapter != null }
        assertEquals(Int.MAX_VALUE, banner.adapter!!.itemCount) // two doses today: the banner turns

        val plans = fragment.requireActivity().findViewById<TabLayout>(R.id.tl_fragment_plan_person)
        waitUntil { plans != null && plans.tabCount == 1 }
        assertEquals("降压药", plans.getTabAt(0)!!.text)
    }

    @Test
    fun personWithoutPlansGetsPlaceholderTab() {
        signIn("13800000002")
        val fragment = host(PlanFragment())
        waitUntil { fragment.requireActivity().findViewById<TabLayout>(R.id.tl_fragment_plan_person)?.tabCount == 1 }
        val plans = fragment.requireActivity().findViewById<TabLayout>(R.id.tl_fragment_plan_person)
        assertEquals("暂无计划", plans.getTabAt(0)!!.text)
    }

    @Test
    fun failedPersonListShowsErrorViewAndRetryLoads() {
        signIn("13800000003")
        server.post("/xyx/consumer/family/member/queryAttention") { throw Fail("服务繁忙") }
        try {
            val fragment = host(PlanFragment())
            val view = fragment.requireView()
            waitUntil { view.findViewById<TextView>(R.id.tv_error_view_message)?.text == "服务繁忙" }
            PlanRoutes.register(server)
            view.findViewById<TextView>(R.id.errorBt).performClick()
            val persons = view.findViewById<TabLayout>(R.id.tl_fragment_plan_medical)
            waitUntil { persons.tabCount == 1 }
        } finally {
            PlanRoutes.register(server)
        }
    }
}
