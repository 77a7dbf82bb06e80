/*
 * Lets the user search for nearby WiFi networks and join one from a list. Tapping the search label
 * checks that GPS location is on (Android M and later) and that WiFi is enabled, starts a scan,
 * then asks for fine location permission. A grant hides the label and polls five times, three
 * seconds apart, handing each mapped result to KitListConsumer on the main thread. Tapping the
 * marked child view in a row joins that network through WifiControl. One lazily built ChoiceDialog
 * is reused for the connecting and disconnected states, and polling is cleared whenever the
 * activity stops.
 */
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
import app.kit.wifi.JmiWifiScanMapper
import app.kit.wifi.WifiSocketBinder
import app.ui.decoration.SpaceItemDecoration
import privacy.dialog.ChoiceDialog
import java.util.concurrent.TimeUnit
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class KitConnectActivity : BaseActivity() {

    /**
     * Built on first use and then reused; showDisconnectDialog replaces its content and sure
     * listener, and showConnectDialog sets them back on each attempt.
     */
    val dialog by lazy { ChoiceDialog(this@KitConnectActivity) }

    /** A connection attempt: the connecting content, whose button cancels the join and closes the dialog. */
    fun showConnectDialog() {
        dialog.apply {
            setContent(R.string.str_have_connect_sensor,
                2131558488, R.string.str_kit_it_ensure)
            setSure(R.string.str_kit_it_sure,
                DialogInterface.OnClickListener { di, _ ->
                    WifiControl.disconnect()
                    di.dismiss()
                }
            )
        }.show()
    }

    /**
     * Holds the polling subscription; onStop calls clear, which ends polling but leaves the
     * container usable for a later search.
     */
    private val disposables = CompositeDisposable()

    val adapter = WifiListAdapter()

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity reaches STARTED; the callback gets true when fine location is granted.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            findViewById<TextView>(R.id.tv_add_kit_search).visibility = View.GONE

            // Ticks at 0, 3, 6, 9 and 12 seconds; take(5) completes the stream after the fifth
            // tick, which runs HideSearchRunnable.
            disposables.add(
                Observable.interval(0, 3, TimeUnit.SECONDS)
                    .take(5)
                    .map(JmiWifiScanMapper)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(
                        HideSearchRunnable(this@KitConnectActivity)
                    )
                    .subscribe(
                        KitListConsumer(this@KitConnectActivity)
                    )
            )
        } else {
            ToastUtils.showShort(R.string.str_no_permission)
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
                SizeUtils.dp2px(1.0f),
                false
            ))
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_add_kit_search)
            .setOnClickListener {
                //没有打开loaction 直接return
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val locationManager: LocationManager = Utils.getApp().applicationContext
                        .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // Only the GPS provider is checked, so a device with network location alone
                    // still stops here.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        ToastUtils.showShort(R.string.str_location_not_opened)
                        return@setOnClickListener
                    }
                }
                if (!WifiControl.wifiManager.isWifiEnabled) {
                    // setWifiEnabled returns false when the system refuses the change, and the
                    // search then ends with a toast instead of scanning with WiFi off.
                    if (!WifiControl.wifiManager.setWifiEnabled(true)) {
                        ToastUtils.showShort(R.string.str_open_wifi_failure)
                        return@setOnClickListener
                    }
                }
                // The scan starts before the permission request; the polling that reads its
                // results begins only in permissionLauncher's callback.
                WifiControl.wifiManager.startScan()
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION, null)
            }

        // Only clicks on this child view of a row reach the listener below.
        adapter.addChildClickViewIds(2131231334)

        adapter.setOnItemChildClickListener { adapter, _, position ->
            (adapter.data[position] as ScanResult).apply {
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

    /**
     * Closes the WifiSocketBinder socket and leaves the network, then swaps the shared dialog's
     * text and button to the disconnected state; it calls no show(), so the change is seen only
     * while the dialog is showing.
     */
    fun showDisconnectDialog() {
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
        // Disconnects as the screen is destroyed; polling was already cleared in onStop.
        WifiControl.disconnect()
    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    /**
     * Stateless, so the one shared instance can serve every dialog it is attached to.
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
