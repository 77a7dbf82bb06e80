/*
 * Adds kits, plans and doses to the inherited server's tables, opens MainActivity and waits for
 * the resumed KitHomeFragment and its per-kit pages, stepping the main looper in 50 ms slices.
 * Before each test, KitRepository's cache is cleared and a user is signed in, so no kits from an
 * earlier test appear. After each test, the activity is destroyed and KitRoutes is registered
 * again, which restores any route a test replaced with a failing one. Weather and location are
 * driven by calling the callbacks WeatherLocator exposes, and results are read from views, started
 * intents and toasts.
 */
package com.renmevo.medicalkit.kits

import android.content.Intent
import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.home.kit.KitFragment
import app.home.weather.KitHomeFragment
import app.kit.data.KitRepository
import app.location.WeatherLocator
import app.main.dialog.MainViewModel
import com.amap.api.location.AMapLocation
import com.amap.api.services.weather.LocalWeatherLive
import com.google.android.material.tabs.TabLayout
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.renmevo.medicalkit.feature.main.MainActivity
import com.renmevo.medicalkit.widget.banner.SingleBannerLayoutManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stub.backend.Fail
import stub.backend.KitRoutes
import java.time.Duration
import java.time.LocalDate

/** The home tab of MainActivity: KitHomeFragment with a KitFragment page per kit, the banner and the weather. */
class KitHomeTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set only by open(); tearDown wraps destroy in runCatching, which covers both a controller
     * that was never set and one a test already destroyed.
     */
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var userId: String

    @Before
    fun setUpHome() {
        KitRepository.clearCache()
        signIn("13800000003")
        // Kits, plans and doses are tied to this user through their platUserId.
        userId = server.user("13800000003")["id"].toString()
    }

    @After
    fun tearDownHome() {
        runCatching { main.pause().stop().destroy() }
        KitRoutes.register(server)
    }

    @Test
    fun showsEachKitAsATabWithItsStatusAndMedicinePages() {
        addKit("客厅药箱", "A4:CF:12:00:00:05")
        addKit("卧室药箱", "A4:CF:12:00:00:06")
        // Only the ...:05 kit is reported online, so page 0 shows the normal state and the Add
        // action; an offline kit shows the exception state instead, as the next test checks.
        KitRoutes.online(server, "A4:CF:12:00:00:05", "JMI-K1", "1.0.3", "Home")
        val home = open()
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tl_fragment_home_medical)
        waitUntil { tabs.tabCount == 2 }
        // Tabs follow the order the kits were added.
        assertEquals(listOf("客厅药箱", "卧室药箱"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.cl_fragment_home_empty).visibility)

        val first = page(home, 0).requireView()
        assertEquals(app.getString(R.string.normal), first.findViewById<TextView>(R.id.tv_fragment_medical_kit_status).text.toString())
        assertEquals(app.getString(R.string.state_temperature, 24.5), first.findViewById<TextView>(R.id.tv_fragment_medical_kit_temperature).text.toString())
        assertEquals(app.getString(R.string.add), first.findViewById<TextView>(R.id.tv_fragment_medical_add).text.toString())
        val medicineTabs = first.findViewById<TabLayout>(R.id.tl_fragment_home_kit)
        assertEquals(listOf(R.string.all, R.string.past_due, R.string.one_month, R.string.three_month, R.string.half_year).map { app.getString(it) },
            (0 until medicineTabs.tabCount).map { medicineTabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun anOfflineKitLeadsToTheRePairDialog() {
        // The kit is never reported online, so its page shows the exception state and a re-pair
        // action.
        val kitId = addKit("卧室药箱", "A4:CF:12:00:00:06")
        val home = open()
        val page = page(home, 0).requireView()
        assertEquals(app.getString(R.string.state_exception), page.findViewById<TextView>(R.id.tv_fragment_medical_kit_status).text.toString())
        assertEquals("重新配网", page.findViewById<TextView>(R.id.tv_fragment_medical_add).text.toString())
        page.findViewById<View>(R.id.cl_fragment_medical_add).performClick()
        assertEquals(app.getString(R.string.delete_kit), dialogText(R.id.tv_dialog_choose_title))
        // the dialog's re-pair side drops the kit and opens the pairing screen
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_choose_cancel).performClick()
        // the home tab may ask for the location permission first: that start has no component
        var started: Intent? = null
        // Starts without a component, such as a permission request, are skipped; started keeps the
        // first one that has a component across polls.
        waitUntil {
            started = shadowOf(main.get()).nextStartedActivity?.takeIf { it.component != null } ?: started
            started != null
        }
        assertEquals(KitConnectActivity::class.java.name, started!!.component!!.className)
        // The kit's row is gone from the server once re-pair is chosen.
        assertEquals(null, server.find("kits", "id", kitId))
    }

    @Test
    fun withoutKitsShowsTheEmptyViewWithAdd() {
        val home = open()
        val empty = home.requireView().findViewById<View>(R.id.cl_fragment_home_empty)
        // With no kits, the empty view appears once loading ends, and its add button opens the
        // pairing screen.
        waitUntil { empty.visibility == View.VISIBLE }
        home.requireView().findViewById<View>(R.id.tv_fragment_home_empty_add).performClick()
        assertEquals(KitConnectActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedListShowsTheErrorViewAndRetries() {
        // The kit-list route is replaced with one that fails with this message, which the error
        // view must show. Registering KitRoutes again restores the route, and retry then loads the
        // one kit as a tab.
        server.post("/xyx/consumer/mac/page") { throw Fail("服务器开小差了") }
        addKit("客厅药箱", "A4:CF:12:00:00:07")
        val home = open()
        waitUntil { home.requireView().findViewById<TextView?>(R.id.tv_error_view_message)?.text?.toString() == "服务器开小差了" }
        KitRoutes.register(server)
        home.requireView().findViewById<View>(R.id.tv_error_view_btn).performClick()
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tl_fragment_home_medical)
        waitUntil { tabs.tabCount == 1 }
    }

    @Test
    fun theBannerShowsTodaysDosesOrThatThereAreNone() {
        val home = open()
        val banner = home.requireView().findViewById<RecyclerView>(R.id.rv_fragment_home_banner)
        waitUntil { banner.adapter != null }
        assertTrue(banner.layoutManager is SingleBannerLayoutManager)
        // With no plans, the first banner row shows the none text, an empty time and the not-set
        // state.
        assertEquals(listOf("暂无用药计划", "", app.getString(R.string.is_not_set)), bannerRow(banner))

        server.table("plans").add(linkedMapOf("id" to "p1", "name" to "降压药", "platUserId" to userId))
        // The dose is dated LocalDate.now() so that it counts as today; state 2 has to come out as
        // the third column's text checked below.
        server.table("doses").add(linkedMapOf("id" to "d1", "projectId" to "p1", "date" to LocalDate.now().toString(),
            "timeStr" to "08:00", "state" to 2, "platUserId" to userId))
        // The ViewModel is scoped to MainActivity, so this reload feeds the banner that the home
        // tab shows.
        viewModel().loadPlans()
        // the answer of the first load may still arrive before this one
        waitUntil { runCatching { bannerRow(banner) }.getOrNull() == listOf("降压药", "08:00", "已服用") }
    }

    @Test
    fun showsTheWeatherOfTheLocatedDistrict() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val home = open()
        // the home tab asked MainActivity for the location permission; granted, the location is asked for
        waitUntil { WeatherLocator.locationCallback != null }
        // Error code 0 with a district is a successful fix; the weather text joins the description
        // and the temperature with ℃.
        WeatherLocator.locationCallback!!.onLocation(AMapLocation("gps").apply { errorCode = 0; district = "海淀区" })
        WeatherLocator.weatherCallback!!.onWeather(LocalWeatherLive().apply { weather = "小雨"; temperature = "18" })
        val view = home.requireView()
        assertEquals("海淀区", view.findViewById<TextView>(R.id.tv_fragment_home_weather_location).text.toString())
        assertEquals("小雨 18℃", view.findViewById<TextView>(R.id.tv_fragment_home_weather_status).text.toString())
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(2131558443, shadowOf(view.findViewById<ImageView>(R.id.iv_fragment_home_weather_status).drawable).createdFromResId)
        // a fix that comes once the home screen is gone, as the SDK hands it on, finds nothing to write to
        main.pause().stop().destroy()
        // No assertion follows: the test passes as long as this late callback throws nothing.
        WeatherLocator.locationCallback?.onLocation(AMapLocation("gps").apply { errorCode = 0; district = "朝阳区" })
    }

    @Test
    fun aFailedLocationIsToldAndARefusedPermissionToo() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        open()
        waitUntil { WeatherLocator.locationCallback != null }
        // The toast keeps only the detail before '#': "缺少定位权限#1201" becomes "缺少定位权限".
        WeatherLocator.locationCallback!!.onLocation(AMapLocation("gps").apply { errorCode = 12; locationDetail = "缺少定位权限#1201" })
        assertEquals("定位获取失败：缺少定位权限", shownToast())
        viewModel().locationPermission.value = false // as MainActivity reports a refusal
        assertEquals("未获得定位权限，无法获取天气", shownToast())
    }

    private fun open(): KitHomeFragment {
        // Cleared so that the wait below sees only the callback set by this new screen.
        WeatherLocator.locationCallback = null
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        var home: KitHomeFragment? = null
        waitUntil {
            frame()
            // Other fragments share the manager, so the first resumed KitHomeFragment is picked
            // out by type.
            home = main.get().supportFragmentManager.fragments.filterIsInstance<KitHomeFragment>().firstOrNull { it.isResumed }
            home != null
        }
        return home!!
    }

    private fun page(home: KitHomeFragment, position: Int): KitFragment {
        var found: KitFragment? = null
        waitUntil {
            frame()
            // A page is found by the tag "f" followed by its position, and is returned only once
            // resumed, so its views exist.
            found = home.childFragmentManager.findFragmentByTag("f$position") as? KitFragment
            found?.isResumed == true
        }
        return found!!
    }

    /**
     * Reads the name, time and state columns of the banner's first row.
     */
    private fun bannerRow(banner: RecyclerView) = row(banner, 0).let { v ->
        listOf(R.id.tv_medicine_name, R.id.tv_time, R.id.tv_stat).map { v.findViewById<TextView>(it).text.toString() }
    }

    private fun viewModel() = ViewModelProvider(main.get()).get(MainViewModel::class.java)

    /**
     * Each call advances fake time by 50 ms, so delayed posts run as well as immediate ones.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun addKit(name: String, mac: String): String {
        val id = server.nextId()
        // The returned id lets tests find the row again, as the re-pair test does after deletion.
        server.table("kits").add(linkedMapOf("id" to id, "name" to name, "macCode" to mac, "state" to 1,
            "faultCause" to "", "wifiName" to "", "temperature" to 0.0, "humidity" to 0.0, "aly" to 99, "platUserId" to userId))
        return id
    }
}
