package com.renmevo.medicalkit.kits

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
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
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.backend.Fail
import stub.backend.KitRoutes
import java.time.Duration

/** The home tab (KitHomeFragment with its KitFragment pages), in the activity that hosts it. */
class KitHomeTest : AppTest() {
    private lateinit var host: ActivityController<AppCompatActivity>
    private lateinit var userId: String

    @Before
    fun setUpHome() {
        KitRepository.clearCache()
        signIn("13800000003")
        userId = server.user("13800000003")["id"].toString()
    }

    @After
    fun tearDownHome() {
        runCatching { host.pause().stop().destroy() }
        KitRoutes.register(server)
    }

    @Test
    fun showsEachKitAsATabWithItsStatusAndMedicinePages() {
        addKit("客厅药箱", "A4:CF:12:00:00:05")
        addKit("卧室药箱", "A4:CF:12:00:00:06")
        KitRoutes.online(server, "A4:CF:12:00:00:05", "JMI-K1", "1.0.3", "Home")
        val home = open()
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tl_fragment_home_medical)
        waitUntil { tabs.tabCount == 2 }
        assertEquals(listOf("客厅药箱", "卧室药箱"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.cl_fragment_home_empty).visibility)

        val first = page(home, 0)
        val view = first.requireView()
        assertEquals(first.getString(R.string.normal), view.findViewById<TextView>(R.id.tv_fragment_medical_kit_status).text.toString())
        assertEquals(first.getString(R.string.add), view.findViewById<TextView>(R.id.tv_fragment_medical_add).text.toString())
        val medicineTabs = view.findViewById<TabLayout>(R.id.tl_fragment_home_kit)
        assertEquals(listOf(R.string.all, R.string.past_due, R.string.one_month, R.string.three_month, R.string.half_year).map { first.getString(it) },
            (0 until medicineTabs.tabCount).map { medicineTabs.getTabAt(it)!!.text.toString() })

        // the offline kit offers re-pairing, which asks the activity (MainActivity) for its re-pair dialog
        home.requireView().findViewById<ViewPager2>(R.id.vp_fragment_home_medical).currentItem = 1
        val second = page(home, 1)
        assertEquals("重新配网", second.requireView().findViewById<TextView>(R.id.tv_fragment_medical_add).text.toString())
        second.requireView().findViewById<View>(R.id.cl_fragment_medical_add).performClick()
        assertEquals("卧室药箱", viewModel().selectedKit.value!!.name)
    }

    @Test
    fun withoutKitsShowsTheEmptyViewWithAdd() {
        val home = open()
        val empty = home.requireView().findViewById<View>(R.id.cl_fragment_home_empty)
        waitUntil { empty.visibility == View.VISIBLE }
        home.requireView().findViewById<View>(R.id.tv_fragment_home_empty_add).performClick()
        assertEquals(KitConnectActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedListShowsTheErrorViewAndRetries() {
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
    fun showsTheWeatherOfTheLocatedDistrict() {
        val home = open()
        assertEquals(true, viewModel().locationRefresh.value) // the home tab asks its activity for the location permission
        viewModel().locationPermission.value = true // granted, as MainActivity reports it
        WeatherLocator.locationCallback!!.onLocation(AMapLocation("gps").apply { errorCode = 0; district = "海淀区" })
        WeatherLocator.weatherCallback!!.onWeather(LocalWeatherLive().apply { weather = "小雨"; temperature = "18" })
        val view = home.requireView()
        assertEquals("海淀区", view.findViewById<TextView>(R.id.tv_fragment_home_weather_location).text.toString())
        assertEquals("小雨 18℃", view.findViewById<TextView>(R.id.tv_fragment_home_weather_status).text.toString())
        assertEquals(2131558443, shadowOf(view.findViewById<ImageView>(R.id.iv_fragment_home_weather_status).drawable).createdFromResId)
    }

    @Test
    fun aFailedLocationIsToldAndARefusedPermissionToo() {
        open()
        viewModel().locationPermission.value = true
        WeatherLocator.locationCallback!!.onLocation(AMapLocation("gps").apply { errorCode = 12; locationDetail = "缺少定位权限#1201" })
        assertEquals("定位获取失败：缺少定位权限", toastText())
        viewModel().locationPermission.value = false
        assertEquals("未获得定位权限，无法获取天气", toastText())
    }

    private fun open(): KitHomeFragment {
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val home = KitHomeFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        frame()
        return home
    }

    private fun page(home: KitHomeFragment, position: Int): KitFragment {
        var found: KitFragment? = null
        waitUntil {
            frame()
            found = home.childFragmentManager.fragments.filterIsInstance<KitFragment>()
                .firstOrNull { it.isResumed && it.arguments?.getParcelable<KitInfo>("extra")?.name == listOf("客厅药箱", "卧室药箱")[position] }
            found != null
        }
        return found!!
    }

    private fun viewModel() = ViewModelProvider(host.get()).get(MainViewModel::class.java)

    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun addKit(name: String, mac: String) {
        server.table("kits").add(linkedMapOf("id" to server.nextId(), "name" to name, "macCode" to mac, "state" to 1,
            "faultCause" to "", "wifiName" to "", "temperature" to 0.0, "humidity" to 0.0, "aly" to 99, "platUserId" to userId))
    }
}
