/*
 * Covers the nearby-pharmacy list and the page for one pharmacy. Tests add rows to the inherited
 * server's "pharmacies" table through pharmacy(), and then grant or refuse location. A location
 * fix is then delivered by calling the AMapLocationListener held in a static field of
 * WeatherLocator; that fix is how the list learns where the user is. The page tests build
 * PharmacyInfoActivity from a PharmacyInfo extra and check the map camera and marker. Using
 * navigate() with packages installed on the shadow package manager, they check the intent each map
 * app gets, or the toast shown when that app is missing.
 */
package com.renmevo.medicalkit.feature.pharmacy

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.location.WeatherLocator
import app.pharmacy.PharmacyAdapter
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.MapView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PharmacyInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class PharmacyTest : AppTest() {

    /** A pharmacy kept by the stand-in backend at (lat, lng). */
    private fun pharmacy(name: String, lat: Double, lng: Double, state: Boolean = true, startUsing: Boolean = true) {
        server.table("pharmacies").add(mutableMapOf<String, Any?>("id" to server.nextId(), "address" to "$name 地址",
            "macName" to name, "longitude" to "$lng", "latitude" to "$lat", "state" to state, "startUsing" to startUsing))
    }

    /** What the AMap SDK does with a fix: it calls the listener the app gave the location client. */
    private fun deliverFix(lat: Double, lng: Double) {
        // The field is found by its type, not its name: the first declared field that can hold an
        // AMapLocationListener. get(null) requires that field to be static.
        val field = WeatherLocator::class.java.declaredFields.first { AMapLocationListener::class.java.isAssignableFrom(it.type) }
        field.isAccessible = true
        (field.get(null) as AMapLocationListener).onLocationChanged(AMapLocation("gps").apply {
            latitude = lat
            longitude = lng
        })
    }

    private fun installMapApp(pkg: String) {
        // Registering a PackageInfo makes the package count as installed, which decides whether a
        // navigate entry starts the map app or shows a toast.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }

    /**
     * The extra carries id "7", address, name, longitude 121.5 before latitude 31.2, two flags and
     * distance "1.2"; the page assertions below rely on that order.
     */
    private fun openInfo() = Robolectric.buildActivity(PharmacyInfoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PharmacyInfoActivity::class.java)
            .putExtra("key", PharmacyInfo("7", "人民路 1 号", "仁心药房", "121.5", "31.2", true, false, "1.2"))).setup().get()

    /** Taps "navigate", then the dialog's entry (1 Tencent, 2 Baidu, 3 AMap). */
    private fun navigate(activity: PharmacyInfoActivity, entry: Int) {
        activity.findViewById<View>(R.id.tv_pharmacy_info_navigation).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val ids = intArrayOf(R.id.tv_dialog_bottom_one, R.id.tv_dialog_bottom_two, R.id.tv_dialog_bottom_three)
        // entry is counted from 1, so 1 selects the first of the three dialog rows.
        val item = dialog.findViewById<TextView>(ids[entry - 1])
        assertEquals(View.VISIBLE, item.visibility)
        item.performClick()
        // Runs the work the tap posted, so that a started intent or toast is recorded before the
        // caller reads it.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun nearbyListPagesByTenNearestFirstAndOpensThePharmacy() {
        signIn("13800000009")
        // Pharmacies step north 0.01° at a time from the 31.2, 121.5 fix, plus one far-off row.
        // The nearest is 0.01° of latitude, about 1.11 km, shown as "1.1km".
        for (i in 1..12) pharmacy("药房$i", 31.2 + i * 0.01, 121.5)
        pharmacy("北京药房", 39.9, 116.4)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(PharmacyListActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        deliverFix(31.2, 121.5)
        val list = activity.findViewById<RecyclerView>(R.id.cv_pharmacy_list_content)
        val adapter = list.adapter as PharmacyAdapter
        // The first page holds ten rows, nearest first.
        waitUntil { adapter.data.size == 10 }
        assertEquals("药房1", adapter.data[0].macName)
        assertEquals("1.1km", adapter.data[0].showDistance)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("药房1", row.findViewById<TextView>(R.id.tv_pharmacy_name).text.toString())
        assertEquals("1.1km", row.findViewById<TextView>(R.id.distance).text.toString())

        // Scrolling to the last row triggers load-more, which adds the last two. The status then
        // becomes End at 12 rows, so the thirteenth, far-off pharmacy never appears.
        list.scrollToPosition(adapter.itemCount - 1)
        waitUntil { adapter.data.size == 12 }
        assertEquals("药房12", adapter.data[11].macName)
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)

        list.scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        // Tapping the first row opens the page, with that pharmacy passed as the "key" extra.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PharmacyInfoActivity::class.java.name, started.component?.className)
        assertEquals("药房1", started.getParcelableExtra<PharmacyInfo>("key")!!.macName)
    }

    @Test
    fun locationPermissionDeniedSaysSoAndLoadsNothing() {
        signIn("13800000009")
        pharmacy("药房1", 31.21, 121.5)
        // Reset so the final check shows that a refusal never sets a location callback.
        WeatherLocator.locationCallback = null
        val activity = Robolectric.buildActivity(PharmacyListActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.location_permission_denied), toastText())
        assertNull(WeatherLocator.locationCallback)
        // With no location, nothing is requested, and the list stays empty.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.cv_pharmacy_list_content).adapter!!.itemCount)
    }

    @Test
    fun pharmacyPageShowsItOnTheMapAndRoutesWithTheChosenMapApp() {
        val activity = openInfo()
        assertEquals("仁心药房", activity.findViewById<TextView>(R.id.tv_pharmacy_info_name).text.toString())
        assertEquals("距离：1.2km", activity.findViewById<TextView>(R.id.tv_pharmacy_info_distance).text.toString())
        assertEquals("编号：7", activity.findViewById<TextView>(R.id.tv_pharmacy_info_no).text.toString())
        assertEquals("人民路 1 号", activity.findViewById<TextView>(R.id.tv_pharmacy_info_location).text.toString())
        assertEquals(activity.getString(R.string.offline), activity.findViewById<TextView>(R.id.tv_pharmacy_info_state).text.toString())
        val map = activity.findViewById<MapView>(R.id.mv_pharmacy_info).map
        // Idling lets the posted camera move and marker apply before they are read.
        ShadowLooper.idleMainLooper()
        assertEquals(31.2, map.cameraPosition.target.latitude, 1e-4)
        assertEquals(121.5, map.cameraPosition.target.longitude, 1e-4)
        assertEquals(15f, map.cameraPosition.zoom)
        val marker = map.mapScreenMarkers.single()
        assertEquals(31.2, marker.position.latitude, 1e-6)
        assertEquals(121.5, marker.position.longitude, 1e-6)

        // All three apps are installed, so every entry launches instead of showing a toast.
        listOf("com.tencent.map", "com.baidu.BaiduMap", "com.autonavi.minimap").forEach { installMapApp(it) }
        navigate(activity, 1)
        val tencent = shadowOf(activity).nextStartedActivity.data.toString()
        // Tencent gets latitude,longitude in tocoord plus the encoded name. Baidu gets name and
        // latlng joined by | with gcj02 coordinates. AMap also gets its package set explicitly and
        // the app name as sourceApplication.
        assertTrue(tencent, tencent.startsWith("qqmap://map/routeplan") && "tocoord=31.2,121.5" in tencent && "to=${Uri.encode("仁心药房")}" in tencent)
        navigate(activity, 2)
        val baidu = shadowOf(activity).nextStartedActivity.data.toString()
        assertTrue(baidu, baidu.startsWith("baidumap://map/direction") && "name:${Uri.encode("仁心药房")}|latlng:31.2,121.5" in baidu && "coord_type=gcj02" in baidu)
        navigate(activity, 3)
        val amap = shadowOf(activity).nextStartedActivity
        assertEquals("com.autonavi.minimap", amap.`package`)
        val uri = amap.data.toString()
        assertTrue(uri, "sourceApplication=${activity.getString(R.string.app_name)}&" in uri && "dlat=31.2&dlon=121.5&dname=${Uri.encode("仁心药房")}" in uri)
    }

    @Test
    fun mapAppNotInstalledSaysSo() {
        val activity = openInfo()
        // Only Baidu is present: Tencent and AMap each show a not-installed toast and start
        // nothing, while Baidu still launches.
        installMapApp("com.baidu.BaiduMap")
        navigate(activity, 1)
        assertEquals("腾讯地图未安装", toastText())
        navigate(activity, 3)
        assertEquals("高德地图未安装", toastText())
        assertNull(shadowOf(activity).nextStartedActivity)
        navigate(activity, 2)
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().startsWith("baidumap://"))
    }
}
