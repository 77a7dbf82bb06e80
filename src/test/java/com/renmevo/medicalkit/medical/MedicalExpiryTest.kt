/*
 * Checks the main screen's expiry tab. It shows one outer tab per kit, or a single placeholder tab
 * when there are none, and each kit tab holds five pages that filter the kit's medicines by expiry
 * window. Rows show the days left or the days past expiry, and lists load ten rows at a time with
 * a footer row that can retry. Medicines are seeded with dates relative to today, so the filters
 * split them the same way on any day. Two tests swap a route or remove a kit mid-test so that a
 * page request fails, then restore it and check the retry.
 */
package com.renmevo.medicalkit.medical

import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.renmevo.medicalkit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import stub.backend.Fail
import stub.backend.MedicalRoutes
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicInteger

class MedicalExpiryTest : MedicalTestBase() {
    private val phone = "13800000025"
    /**
     * Read once per test instance, so every seeded date and every expected window rests on the
     * same day.
     */
    private val today: LocalDate = LocalDate.now()

    @Test
    fun oneTabPerKitWithFiveFilteredPages() {
        signIn(phone)
        val uid = server.user(phone)["id"]
        val home = seedKit(uid, "客厅药箱")
        val bedroom = seedKit(uid, "卧室药箱")
        seedDrug(uid, home, "过期药", today.minusDays(3))
        seedDrug(uid, home, "十天药", today.plusDays(10))
        seedDrug(uid, home, "两月药", today.plusMonths(2))
        seedDrug(uid, home, "五月药", today.plusMonths(5))
        seedDrug(uid, home, "一年药", today.plusYears(1))
        seedDrug(uid, bedroom, "卧室药", today.plusDays(1))
        val tab = openExpiryTab()
        val kits = tab.requireView().findViewById<TabLayout>(R.id.tl_fragment_expiry_medical)
        waitFor { kits.tabCount == 2 }
        assertEquals(listOf("客厅药箱", "卧室药箱"), (0..1).map { kits.getTabAt(it)!!.text.toString() })
        val all = tab.list(0, 0)
        waitFor { all.names().size == 5 }
        val pages = tab.page(0)!!.requireView().findViewById<TabLayout>(R.id.tl_fragment_expiry_kit)
        assertEquals(listOf("全部", "已过期", "一个月内", "三个月内", "半年内"), (0..4).map { pages.getTabAt(it)!!.text.toString() })
        // Expected rows for pages 1 to 4: expired only, then within one month, three months and
        // six months, each longer window also holding the shorter ones; the one-year medicine
        // appears only on the all page.
        val expected = listOf(listOf("过期药"), listOf("十天药"), listOf("十天药", "两月药"), listOf("十天药", "两月药", "五月药"))
        // position - 1 maps pages 1..4 onto expected[0..3].
        for (position in 1..4) {
            val list = tab.list(0, position)
            waitFor { list.names() == expected[position - 1] }
        }
        val bedroomList = tab.list(1, 0)
        // Each kit's pages list only that kit's medicines.
        waitFor { bedroomList.names() == listOf("卧室药") }
    }

    @Test
    fun rowsShowDaysLeftOrDaysExpired() {
        signIn(phone)
        val uid = server.user(phone)["id"]
        val home = seedKit(uid, "客厅药箱")
        seedDrug(uid, home, "过期药", today.minusDays(3))
        seedDrug(uid, home, "十天药", today.plusDays(10))
        val all = openExpiryTab().list(0, 0)
        waitFor { all.names() == listOf("过期药", "十天药") }
        val expired = all.row(0)
        // Three days past expiry shows the expired text with the count 3, and the expired mark is
        // visible.
        assertEquals("已过期3天", expired.findViewById<TextView>(R.id.tv_medical_info_stale_dated).text.toString())
        assertEquals(View.VISIBLE, expired.findViewById<View>(R.id.iv_medical_info_expired).visibility)
        val recent = all.row(1)
        // Ten days ahead puts the count before the phrase, and the expired mark is gone.
        assertEquals("10天后过期", recent.findViewById<TextView>(R.id.tv_medical_info_stale_dated).text.toString())
        assertEquals(View.GONE, recent.findViewById<View>(R.id.iv_medical_info_expired).visibility)
    }

    @Test
    fun withoutKitsOnePlaceholderTabWithEmptyLists() {
        signIn(phone)
        val tab = openExpiryTab()
        val kits = tab.requireView().findViewById<TabLayout>(R.id.tl_fragment_expiry_medical)
        waitFor { kits.tabCount == 1 }
        assertEquals("暂无药箱", kits.getTabAt(0)!!.text.toString())
        val all = tab.list(0, 0)
        // The empty list shows its placeholder text, and its adapter holds no data.
        waitFor { findText(all, "暂无药品") != null }
        assertEquals(emptyList<String>(), all.names())
    }

    @Test
    fun scrollingToTheEndLoadsTheNextTenAndARefusedPageWaitsForRetry() {
        signIn(phone)
        val uid = server.user(phone)["id"]
        val home = seedKit(uid, "客厅药箱")
        // Twenty-five medicines expiring on successive days, so they come back in the order
        // 药1..药25 and fill two pages of ten and a third of five.
        for (day in 1..25) seedDrug(uid, home, "药$day", today.plusDays(day.toLong()))
        val all = openExpiryTab().list(0, 0)
        waitFor { all.names().size == 10 }
        all.row(10) // the load-more row: reaching it asks for page 2
        waitFor { all.names().size == 20 }
        val asked = AtomicInteger()
        try {
            // Replaces the page route with one that counts its calls and always fails, so the
            // third page is refused.
            server.post("/xyx/consumer/drug/page") { asked.incrementAndGet(); throw Fail("药箱不存在") }
            all.row(20) // page 3 is refused: asked for once, not again and again
            // A full second of clock and looper time passes, so any automatic re-requests would be
            // counted before the check.
            val end = System.currentTimeMillis() + 1000
            waitFor { System.currentTimeMillis() > end }
            assertEquals(1, asked.get())
        } finally {
            // The finally block puts the normal routes back even when an assertion fails, so the
            // retry below gets working pages.
            MedicalRoutes.register(server)
        }
        all.row(20).performClick() // the failed load-more row: tap to retry
        waitFor { all.names().size == 25 }
        // After the retry, the third page appends the last five in order.
        assertEquals((1..25).map { "药$it" }, all.names())
    }

    @Test
    fun aRefusedPageShowsTheErrorViewAndRetryLoadsIt() {
        signIn(phone)
        val uid = server.user(phone)["id"]
        val home = seedKit(uid, "客厅药箱")
        seedDrug(uid, home, "过期药", today.minusDays(1))
        val tab = openExpiryTab()
        val all = tab.list(0, 0)
        waitFor { all.names() == listOf("过期药") }
        // the kit is removed on another phone before the expired page is opened: its page is refused
        val kit = server.find("kits", "id", home)
        // With the kit's row gone, the page request for that kit fails and the error view shows
        // its message.
        server.table("kits").remove(kit)
        val expired = tab.list(0, 1)
        // The error view sits next to the list under the same parent, so text is searched from
        // there.
        val root = expired.parent as View
        waitFor { findText(root, "药箱不存在")?.isShown == true }
        // back again: retry asks for the same page
        server.table("kits").add(kit)
        // The kit row is back, so tapping the retry button loads the same page successfully.
        root.findViewById<View>(R.id.tv_error_view_btn).performClick()
        waitFor { expired.names() == listOf("过期药") }
        assertEquals(false, findText(root, "药箱不存在")!!.isShown)
    }
}
