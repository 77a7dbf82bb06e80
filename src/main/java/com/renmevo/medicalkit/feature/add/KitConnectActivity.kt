package com.renmevo.medicalkit.feature.add

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import app.kit.wifi.HideSearchRunnable
import app.kit.wifi.KitListConsumer
import app.kit.wifi.WifiConnectCallback
import app.kit.wifi.WifiListAdapter
import app.medical.kit.device.wifi.WifiScanMapper
import app.kit.wifi.WifiSocketBinder
import app.medical.kit.ui.decoration.SpaceItemDecoration
import privacy.dialog.ChoiceDialog
import java.util.concurrent.TimeUnit
import k.x.s
import l.a.a.b.h

class KitConnectActivity : BaseActivity() {

    /**
     * Built on first use and then reused; showDisconnectDialog replaces its content and sure
     * listener, so later uses keep the dismiss-only listener.
     */
    val dialog by lazy {
        ChoiceDialog(this@KitConnectActivity).apply {
            setContent(R.string.str_have_connect_sensor,
                2131558488, R.string.str_kit_it_ensure)
            setSure(R.string.str_kit_it_sure,
                DialogInterface.OnClickListener { di, _ ->
                    WifiControl.disconnect()
                    di.dismiss()
                }
            )
        }
    }

    private val disposables = l.a.a.c.a()

    private val adapter = WifiListAdapter()

    /**
     * AndroidX requires this registration during construction, which is why it is a field
     * initializer.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            // A GONE view takes no clicks, so the search cannot be tapped again while this
            // subscription runs.
            findViewById<TextView>(R.id.tv_add_kit_search).visibility = View.GONE

            // Kept in disposables so onStop can end it.
            disposables.c(
                h.f(0, 3, TimeUnit.SECONDS)
                    .m(5)
                    .g(WifiScanMapper)
                    .l(l.a.a.h.a.a_4)
                    .h(l.a.a.a.a.b.a())
                    .b(
                        l.a.a.f.b.a.c,
                        l.a.a.f.b.a.c,
                        HideSearchRunnable(this@KitConnectActivity),
                        l.a.a.f.b.a.b
                    )
                    .j(
                        KitListConsumer(this@KitConnectActivity),
                        l.a.a.f.b.a.d,
                        l.a.a.f.b.a.b
                    )
            )
        } else {
            ToastUtils.c(R.string.str_no_permission)
        }
    }

    override fun initListener() {
        findViewById<RecyclerView>(R.id.rv_add_kit_content).apply {
            layoutManager = LinearLayoutManager(this@KitConnectActivity,
                LinearLayoutManager.VERTICAL,
                false)
        }

        findViewById<RecyclerView>(R.id.rv_add_kit_content).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_add_kit_content)
            .addItemDecoration(SpaceItemDecoration(
                LinearLayoutManager.VERTICAL,
                s.Y0(1.0f),
                false
            ))
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_add_kit_search)
            .setOnClickListener {
                //没有打开loaction 直接return
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val locationManager: LocationManager = s.C0().applicationContext
                        .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        ToastUtils.c(R.string.str_location_not_opened)
                        return@setOnClickListener
                    }
                }
                if (!WifiControl.wifiManager.isWifiEnabled) {
                    // If Wi-Fi cannot be enabled, neither the scan nor the permission request
                    // happens.
                    if (!WifiControl.wifiManager.setWifiEnabled(true)) {
                        ToastUtils.c(R.string.str_open_wifi_failure)
                        return@setOnClickListener
                    }
                }
                // The scan starts before the permission result; the subscription in
                // permissionLauncher collects the results.
                WifiControl.wifiManager.startScan()
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION, null)
            }

        adapter.s(2131231334)

        adapter.setOnItemChildClickListener { adapter, _, position ->
            (adapter.d_3[position] as ScanResult).apply {
                WifiControl.connect(
                    this,
                    "12345678",
                    WifiConnectCallback(this@KitConnectActivity)
                )
            }
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.str_kit_connect)
    }

    fun showDisconnectDialog() {
        // The socket is closed before the Wi-Fi link is dropped.
        WifiSocketBinder.getInstance().close()
        WifiControl.disconnect()
        dialog.apply {
            setContent(R.string.str_success_disconnect,
                2131558491, 2131755101)
            setSure(R.string.str_kit_it_sure, DismissListener.instance)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_connect_kit
    }

    override fun onDestroy() {
        super.onDestroy()
        WifiControl.disconnect()
    }

    override fun onStop() {
        super.onStop()
        // The scan ends once the activity is hidden, well before onDestroy disconnects Wi-Fi.
        disposables.d()
    }

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    class DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {
            val instance = DismissListener()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
