/*
 * Shows one pharmacy passed in the launching intent: its details, a status background and its
 * position on a map. initData reads the pharmacy and fills the text views. onCreate centers the
 * map on it and adds a marker when pharmacy is already set, and the lifecycle callbacks are
 * forwarded to the MapView. The navigation button opens a lazily built bottom menu whose choice
 * launches one of three map apps with a route to the pharmacy, or shows a toast if that app is not
 * installed.
 */
package com.renmevo.medicalkit.feature.pharmacy

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.widget.TextView

import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.PharmacyInfo

import privacy.dialog.BottomMenuDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils

import com.blankj.utilcode.util.StringUtils

class PharmacyInfoActivity : BaseActivity() {

    private var pharmacy: PharmacyInfo? = null
    /**
     * The dialog is built on the first tap of the navigation button and reused after that.
     */
    private val navigationDialog: BottomMenuDialog by lazy {
        BottomMenuDialog(this).apply {
            titleRes = R.string.choose_navigation
            oneTextRes = R.string.tencent_map
            twoTextRes = R.string.baidu_map
            threeTextRes = R.string.amap_map
            // The values 1, 2 and 3 for which each call one route method below with the pharmacy's
            // latitude and longitude as Double and its macName; any other value, or a null
            // pharmacy, does nothing.
            clickListener = DialogInterface.OnClickListener { _, which ->
                when (which) {
                    1 -> {
                        pharmacy?.run {
                            startTencentMap(latitude.toDouble(), longitude.toDouble()
                            , macName)
                        }
                    }
                    2 -> {
                        pharmacy?.run {
                            startBaiduMap(latitude.toDouble(), longitude.toDouble()
                                , macName)
                        }
                    }
                    3 -> {
                        pharmacy?.run {
                            startAmap(latitude.toDouble(), longitude.toDouble()
                                , macName)
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pharmacy_info
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_pharmacy_info_navigation).setOnClickListener {
            navigationDialog.show()
        }
    }

    override fun initData() {
        // This is null when the intent has no parcelable under "key", and then none of the fields
        // below are filled.
        pharmacy = intent?.getParcelableExtra("key")
        pharmacy?.run {
            findViewById<TextView>(R.id.tv_pharmacy_info_name).text = macName
            findViewById<TextView>(R.id.tv_pharmacy_info_distance).text = StringUtils.getString(R.string.pharmacy_distance, showDistance)
            findViewById<TextView>(R.id.tv_pharmacy_info_no).text = StringUtils.getString(R.string.pharmacy_no, id)
            findViewById<TextView>(R.id.tv_pharmacy_info_location).text = address
            // When state is false the off background is used whatever startUsing is; when state is
            // true, on is chosen if startUsing is true and out if it is false.
            if (state && startUsing) {
                findViewById<TextView>(R.id.tv_pharmacy_info_state).setBackgroundResource(R.drawable.pharmacy_on)
            } else if (state && !startUsing) {
                findViewById<TextView>(R.id.tv_pharmacy_info_state).setBackgroundResource(R.drawable.pharmacy_out)
            } else {
                findViewById<TextView>(R.id.tv_pharmacy_info_state).setBackgroundResource(R.drawable.pharmacy_off)
            }
            findViewById<TextView>(R.id.tv_pharmacy_info_state).text = showState
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.pharmacy_info)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView is given onCreate with the saved state before its map is touched.
        findViewById<MapView>(R.id.mv_pharmacy_info).onCreate(savedInstanceState)
        // Runs only if pharmacy is already set when super.onCreate returns; the camera centers at
        // zoom 15 with no tilt or bearing on the same point the marker marks.
        pharmacy?.run {
            LogUtils.d(this)
            val latLng = LatLng(latitude.toDouble(), longitude.toDouble())
            findViewById<MapView>(R.id.mv_pharmacy_info).map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, 15f, 0f, 0f)))
            findViewById<MapView>(R.id.mv_pharmacy_info).map.addMarker(MarkerOptions().position(latLng))
        }
    }

    /**
     * onResume, onPause, onSaveInstanceState and onDestroy are each passed on to the MapView so
     * the map follows the activity's lifecycle.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mv_pharmacy_info).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mv_pharmacy_info).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mv_pharmacy_info).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mv_pharmacy_info).onDestroy()
    }

    // Each map app gets a route to the pharmacy; a toast tells when the app is not installed
    private fun startTencentMap(latitude: Double, longitude: Double, name: String?) {
        // Checking the package first avoids starting an intent no app can handle. The name is
        // URI-encoded and the coordinates are appended as Double text, so 31.2 and 121.5 give
        // tocoord=31.2,121.5.
        if (AppUtils.isAppInstalled("com.tencent.map")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("qqmap://map/routeplan?type=bus&from=我的位置&fromcoord=0,0&to="
                    + Uri.encode(name) + "&tocoord=" + latitude + "," + longitude
                    + "&policy=1&referer=myapp")
            startActivity(intent)
        } else {
            ToastUtils.showShort("腾讯地图未安装")
        }
    }

    private fun startBaiduMap(latitude: Double, longitude: Double, name: String?) {
        if (AppUtils.isAppInstalled("com.baidu.BaiduMap")) {
            val intent = Intent(Intent.ACTION_VIEW)
            // The destination joins the encoded name and latlng with a vertical bar, and
            // coord_type declares the coordinates as gcj02.
            intent.data = Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:"
                    + Uri.encode(name) + "|latlng:" + latitude + "," + longitude
                    + "&coord_type=gcj02&mode=transit&sy=3&index=0&target=1")
            startActivity(intent)
        } else {
            ToastUtils.showShort("百度地图未安装")
        }
    }

    private fun startAmap(latitude: Double, longitude: Double, name: String?) {
        if (AppUtils.isAppInstalled("com.autonavi.minimap")) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Setting the package and the default category sends the intent only to that app
            // rather than letting the system choose among handlers.
            intent.setPackage("com.autonavi.minimap")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The app's own name from resources fills sourceApplication, and dlat and dlon carry
            // the coordinates from Double.toString.
            intent.data = Uri.parse("androidamap://route?sourceApplication=" + getString(R.string.app_name) + "&sname=我的位置&dlat="
                    + latitude.toString() + "&dlon=" + longitude.toString()
                    + "&dname=" + Uri.encode(name) + "&dev=0&m=0&t=1")
            startActivity(intent)
        } else {
            ToastUtils.showShort("高德地图未安装")
        }
    }
}
