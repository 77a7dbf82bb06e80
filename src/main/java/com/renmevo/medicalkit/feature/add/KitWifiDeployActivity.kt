/*
 * Runs kit Wi-Fi provisioning. Once location permission is granted, it polls scan results into a
 * list. Tapping an item's button stores that ScanResult and opens the password screen. A returned
 * password opens the progress dialog and passes the SSID from the launching intent, the password
 * and the chosen SSID to WifiSocketBinder. The view model then reports in order: kitInfoResult,
 * which triggers registerKit, and stringResult, which turns the same dialog to success or failure.
 */
package com.renmevo.medicalkit.feature.add

import android.Manifest
import android.content.Intent
import android.net.wifi.ScanResult
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.kit.wifi.AdapterUpdater
import app.kit.wifi.CancelDeployListener
import app.kit.wifi.DeployResultHandler
import app.kit.wifi.DeployViewModel
import app.kit.wifi.ExitDialogListener
import app.kit.wifi.ScanResultFilter
import app.kit.wifi.WifiListAdapter
import app.kit.wifi.WifiSocketBinder
import app.ui.decoration.SpaceItemDecoration
import privacy.dialog.ChoiceDialog
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import java.util.concurrent.TimeUnit
import com.blankj.utilcode.util.SizeUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 配网页面
 *
 */
class KitWifiDeployActivity : BaseActivity() {
    /**
     * Holds the scan polling subscription, which onStop clears and so stops the polling.
     */
    private val disposables = CompositeDisposable()

    val viewModel: DeployViewModel by viewModels()

    // Device info (mac, type, version) used when registering the kit
    var extras: Map<String, String> = emptyMap()

    companion object {
        // Zero seconds, so the first scan refresh fires immediately after permission is granted.
        const val SCAN_INITIAL_DELAY = 0
    }

    val adapter = WifiListAdapter()
    val deployDialog by lazy { ChoiceDialog(this@KitWifiDeployActivity) }
    /**
     * Taken from the launching intent's "key" extra, or empty if it is absent.
     */
    private var kitWifiSsid = ""
    /**
     * Set on item click; its SSID serves both as the bind name and as the kit product number.
     */
    private var scanResult: ScanResult? = null

    override fun initListener() {
        kitWifiSsid = intent.getStringExtra("key") ?: ""
        findViewById<RecyclerView>(R.id.rv_kit_wifi_content).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_kit_wifi_content).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_kit_wifi_content).addItemDecoration(
            SpaceItemDecoration(
                RecyclerView.VERTICAL,
                SizeUtils.dp2px(1f),
                false
            )
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.kit_activity_wifi_deploy
    }

    override fun initData() {
        viewModel.stringResult.observe(this) {

            if ("200" != it.code) {

                showFailDialog()

                return@observe
            }


            // Only a dialog already opened by a started deploy is updated; otherwise the success
            // is not shown.
            if (deployDialog.isShowing) {
                deployDialog.setContent(
                    R.string.deploy_title,
                    R.mipmap.iv_dialog_choose_success,
                    R.string.deploy_success
                )

                deployDialog.setSure(
                    R.string.deploy_complete,
                    ExitDialogListener(this)
                )
            }

        }

        viewModel.kitInfoResult.observe(this) {

            if ("200" != it.code) {

                showFailDialog()

                return@observe
            }

            val data = it.data

            // Kit info counts as valid only when data is present and aly equals 1.
            if (data == null || 1 != data.aly) {

                showFailDialog()

                return@observe
            }

            // A key missing from extras is sent to registerKit as an empty string.
            val mac = (extras["mac"] ?: "")

            val kitProductNumber = (scanResult?.SSID ?: "")

            val productModel = (extras["type"] ?: "")

            val softwareVersion = (extras["version"] ?: "")

            viewModel.registerKit(mac, kitProductNumber, productModel, softwareVersion)
        }


        adapter.addChildClickViewIds(R.id.tv_item_wifi_btn)

        // The cast assumes every adapter item is a ScanResult.
        adapter.setOnItemChildClickListener { adapter, _, position ->

            scanResult = adapter.data[position] as ScanResult

            passwordLauncher.launch(
                Intent(
                    this@KitWifiDeployActivity,
                    KitWifiPasswordDeployActivity::class.java
                ), null
            )
        }


        // Scanning starts only in the permission callback, so a denial leaves the list empty.
        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION, null)
    }


    /**
     * Registered as a field initializer so it exists before the activity is started, as the
     * Activity Result API requires.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->

        if (isGranted) {
            // interval(0, 3 s) with take(5) emits at 0, 3, 6, 9 and 12 s, giving five list
            // refreshes. Mapping runs on the io thread and adapter updates run on the main thread.
            disposables.add(
                Observable.interval(SCAN_INITIAL_DELAY.toLong(), 3, TimeUnit.SECONDS)
                    .take(5)
                    .map(ScanResultFilter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AdapterUpdater(this))
            )
        }
    }


    private val passwordLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        // On cancel or a missing password nothing happens, and the user stays on the list.
        if (it.resultCode != RESULT_OK) {
            return@registerForActivityResult
        }

        val data = it.data

        data ?: return@registerForActivityResult

        val kitWifiPassword = data.getStringExtra("key") ?: return@registerForActivityResult

        deployDialog.show()
        deployDialog.setContent(
            R.string.deploying,
            R.mipmap.iv_dialog_choose_deploy,
            R.string.deploy_hint
        )
        deployDialog.setSure(
            R.string.cancel,
            CancelDeployListener
        )

        // DeployResultHandler receives the binding outcome.
        WifiSocketBinder.getInstance().bind(
            ssid = kitWifiSsid,
            password = kitWifiPassword,
            name = scanResult?.SSID ?: "",
            listener = DeployResultHandler(this)
        )
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.kit_wifi_name)
    }


    /**
     * Failures are shown only while a deploy dialog is visible; otherwise they are ignored. The
     * retry button closes this screen rather than restarting the deploy.
     */
    private fun showFailDialog() {
        if (!deployDialog.isShowing) {
            return
        }

        deployDialog.setContent(
            R.string.deploy_fail_title,
            R.mipmap.iv_dialog_choose_failed,
            R.string.deploy_fail
        )

        deployDialog.setSure(
            R.string.retry
        ) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Frees the shared binder instance when this screen is destroyed.
        WifiSocketBinder.getInstance().release()
    }

    override fun onStop() {
        super.onStop()

        disposables.clear()
    }

}
