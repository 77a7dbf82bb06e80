/*
 * Shared helpers for the medicine tests, built on AppTest. They seed kit and drug rows directly
 * into the server's tables, wait while the main looper advances one frame per check, find views by
 * exact text, and reach one expiry list by selecting a kit tab and then a page tab. Each UI helper
 * waits for the views it needs, so pagers and lists that build pages lazily are ready before they
 * are read.
 */
package com.renmevo.medicalkit.medical

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.medical.expiry.MedicalExpiryFragment
import app.medical.list.MedicalInfoAdapter
import com.google.android.material.tabs.TabLayout
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.main.MainActivity
import org.robolectric.Robolectric
import android.view.ViewGroup
import android.widget.TextView
import app.kit.data.KitRepository
import com.renmevo.medicalkit.AppTest
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

/** Rows the medicine tests start from, put straight into the stand-in backend's tables. */
abstract class MedicalTestBase : AppTest() {

    /** The kit list is cached app-wide; each test starts from the backend's rows. */
    @Before
    fun forgetCachedKits() = KitRepository.clearCache()

    /** Like waitUntil, and lets the clock run a frame each turn, so layouts (lists, pagers) take place. */
    fun waitFor(condition: () -> Boolean) = waitUntil {
        // 17 ms is about one frame at 60 per second; idling that long before every check lets
        // posted work and layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
        condition()
    }

    /** A kit of the user, as the kit screens would have stored it. */
    fun seedKit(userId: Any?, name: String): String {
        // The new id is returned so that drugs can point at this kit through consumerMacId.
        val id = server.nextId()
        server.table("kits").add(
            mutableMapOf(
                "id" to id, "name" to name, "macCode" to "MAC$id", "state" to 1, "faultCause" to "",
                "wifiName" to "home", "temperature" to 20.0, "humidity" to 45.0, "aly" to 1, "platUserId" to userId
            )
        )
        return id
    }

    /** A medicine of the user in the kit, expiring on the day. */
    fun seedDrug(userId: Any?, kitId: String, name: String, date: LocalDate, barCode: String = "BC$name"): String {
        val id = server.nextId()
        // staleDatedTime is yyyy-MM-dd text, img starts null, specification is always 10片, and
        // barCode defaults to BC followed by the name.
        server.table("drugs").add(
            mutableMapOf(
                "id" to id, "name" to name, "img" to null, "barCode" to barCode, "specification" to "10片",
                "staleDatedTime" to date.toString(), "staleDated" to 0, "consumerMacId" to kitId,
                "platUserId" to userId
            )
        )
        return id
    }

    /** The first view under root showing exactly that text. */
    fun findText(root: View, text: String): TextView? {
        // Depth-first: a parent is tested before its children, and earlier children before later
        // ones.
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** MainActivity on its expiry tab. */
    fun openExpiryTab(): MedicalExpiryFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.cl_main_bottom_expiry).performClick()
        // Waits until the fragment is resumed, because its view and tabs exist only from then on.
        waitFor { main.supportFragmentManager.fragments.any { it is MedicalExpiryFragment && it.isResumed } }
        return main.supportFragmentManager.fragments.first { it is MedicalExpiryFragment } as MedicalExpiryFragment
    }

    /** The page fragment at position of a pager's FragmentStateAdapter. */
    fun Fragment.page(position: Int): Fragment? = childFragmentManager.findFragmentByTag("f$position")

    /** Page position (0 all .. 4 half a year) of the kit's tab, shown, with its rows once loaded. */
    fun MedicalExpiryFragment.list(kit: Int, position: Int): RecyclerView {
        val kits = requireView().findViewById<TabLayout>(R.id.tl_fragment_expiry_medical)
        // Kit tabs appear only after kits load, so the requested index is waited for.
        waitFor { kits.tabCount > kit }
        kits.getTabAt(kit)!!.select()
        // Pages attach only after being selected, under the tag "f" plus their position.
        waitFor { page(kit)?.view != null }
        val kitPage = page(kit)!!
        kitPage.requireView().findViewById<TabLayout>(R.id.tl_fragment_expiry_kit).getTabAt(position)!!.select()
        waitFor { kitPage.page(position)?.view != null }
        return kitPage.page(position)!!.requireView().findViewById(R.id.rv_fragment_medical)
    }

    /**
     * Reads the adapter's data rather than the visible rows, so it includes items never laid out
     * and leaves out the load-more footer.
     */
    fun RecyclerView.names() = (adapter as MedicalInfoAdapter).data.map { it.name }

    fun RecyclerView.row(position: Int): View {
        // Scrolling first makes the position get laid out so that its holder exists; binding a far
        // row is also what triggers the next page load.
        scrollToPosition(position)
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
