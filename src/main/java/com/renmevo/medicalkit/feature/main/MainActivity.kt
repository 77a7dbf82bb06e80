/*
 * Hosts the main screen, with four bottom tabs whose fragments live in fl_main_content and are
 * keyed by each tab view's tag, and turns MainViewModel results into dialogs, toasts and
 * navigation. The add button opens ScanActivity. Its SCAN_RESULT goes to viewModel.queryBarCode,
 * and the medicalResult that comes back either opens MedicalActivity or offers to add the item. A
 * single lazily built ChoiceDialog is shared by every observer, and each one rewrites its content
 * and buttons before calling show. Pull-to-refresh swaps the visible tab fragment for a new
 * instance of the same tab.
 */
package com.renmevo.medicalkit.feature.main

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.renmevo.medicalkit.feature.medical.MedicalActivity
import com.renmevo.medicalkit.feature.scan.ScanActivity
import com.renmevo.medicalkit.network.bean.Result
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

import app.kit.data.KitRepository
import app.main.dialog.KitDeleteDialogListener
import app.main.dialog.MainViewModel
import app.main.dialog.MedicalDeleteDialogListener
import app.main.dialog.MedicalOpenDialogListener
import app.home.weather.KitHomeFragment
import app.medical.expiry.MedicalExpiryFragment
import app.plan.PlanFragment
import app.feature.me.MeFragment
import privacy.dialog.ChoiceDialog

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils

class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * viewModels() creates the model on first access and keeps it across configuration changes of
     * this activity.
     */
    val viewModel: MainViewModel by viewModels()
    /**
     * Each observer in initData replaces this content and both buttons before calling show, so the
     * setup here holds only until the first of them runs.
     */
    val dialog: ChoiceDialog by lazy {
        ChoiceDialog(this).apply {
            setContent(R.string.adding_tips, R.mipmap.ic_dialog_warm, R.string.medical_delete)
            setCancel(R.string.cancel, null)
            setSure(R.string.wx_confirm) { dialog, _ ->
                startActivity(Intent(this@MainActivity, MedicalActivity::class.java).putExtra("key", null as Parcelable?))
                dialog.dismiss()
            }
        }
    }

    //解绑、绑定成功刷新对应界面
    private val bindResultObserver = Observer<Result<*>> { result ->
        if ("200" == result.code) {
            // A "200" code counts as success, and postValue queues the flag update onto the main
            // thread.
            KitRepository.bindFlag.postValue(true)
        } else {
            ToastUtils.showShort(result.error)
        }
    }

    /**
     * Launchers are registered in property initializers so that registration happens while the
     * activity is being constructed, before it starts, as the Activity Result API requires. The
     * grant result is passed on to viewModel.locationPermission.
     */
    val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        viewModel.locationPermission.value = it
    }

    val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        LogUtils.d(it.data?.getStringExtra("SCAN_RESULT"))
        // When the scanner returns no intent or no SCAN_RESULT extra, no query is made.
        it.data?.getStringExtra("SCAN_RESULT")?.let { code ->
            viewModel.queryBarCode(code)
        }
    }

    /**
     * The selected tab view. It stays null until initListener selects the first tab.
     */
    var currentTab: View? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_main_bottom_add).setOnClickListener {
            scanLauncher.launch(Intent(this, ScanActivity::class.java))
        }
        val tabs = listOf<ConstraintLayout>(
                findViewById(R.id.cl_main_bottom_home),
                findViewById(R.id.cl_main_bottom_expiry),
                findViewById(R.id.cl_main_bottom_plan),
                findViewById(R.id.cl_main_bottom_me),
        )
        tabs.forEach { it.setOnClickListener(this) }

        // Selects the home tab at startup, which creates its fragment through onClick.
        onClick(tabs.first())
    }

    override fun initData() {
        viewModel.medicalResult.observe(this) { result: Result<MedicalInfo?> ->
            if ("200" == result.code) {
                // When result.data itself is null, every safe call yields null, so this branch
                // runs and the sure button gets a null listener. Otherwise it runs only when all
                // four fields are missing, meaning the code matched no known medicine.
                if (result.data?.id == null && result.data?.name == null && result.data?.img == null && result.data?.specification == null) {
                    dialog.setContent(R.string.adding_tips, R.mipmap.ic_dialog_warm, R.string.medical_delete)
                    dialog.setCancel(R.string.cancel, null)
                    // MedicalOpenDialogListener receives the partially empty info so the add
                    // action can go ahead with it.
                    dialog.setSure(R.string.add, result.data?.let { medicalInfo -> MedicalOpenDialogListener(this, medicalInfo) })
                    dialog.show()
                } else {
                    result.data?.let { medicalInfo -> startActivity(Intent(this@MainActivity, MedicalActivity::class.java).putExtra("key", medicalInfo)) }
                }
            } else {
                ToastUtils.showShort(result.error)
            }
        }
        viewModel.bindResult.observe(this, bindResultObserver)
        viewModel.unbindResult.observe(this) { result ->
            if ("200" == result.code) {
                // After a successful unbind, the user is sent to KitConnectActivity and the
                // repository is told to refresh.
                startActivity(Intent(this, KitConnectActivity::class.java))
                KitRepository.notifyRefresh()
            } else {
                ToastUtils.showShort(result.error)
            }
        }
        viewModel.selectedMedical.observe(this) { info: MedicalInfo ->
            dialog.setContent(R.string.dose_delete, R.mipmap.ic_dialog_danger, R.string.dose_delete_tips)
            dialog.setCancel(R.string.cancel, null)
            // Confirming the delete is handled by MedicalDeleteDialogListener with the selected
            // info.
            dialog.setSure(R.string.wx_confirm, MedicalDeleteDialogListener(this, info))
            dialog.show()
        }
        viewModel.selectedKit.observe(this) { kitInfo: KitInfo ->
            dialog.setContent(R.string.delete_kit, R.mipmap.ic_dialog_warning, R.string.medical_kit_delete)
            // Here the cancel-side button deletes the kit (KitDeleteDialogListener). The sure button only dismisses.
            dialog.setCancel(R.string.delete_kit_cancel, KitDeleteDialogListener(this, kitInfo))
            dialog.setSure(R.string.common_yes) { _, _ -> dialog.dismiss() }
            dialog.show()
        }
        // The index picks the behaviour in SwitchObserver. 0 is the location-refresh flag, 1 the refreshEnabled
        // flag and 2 the kit connected flag.
        viewModel.locationRefresh.observe(this, SwitchObserver(0, this))
        // Each LiveData gets its own SwitchObserver, and the index fixes what that observer does.
        viewModel.refreshEnabled.observe(this, SwitchObserver(1, this))
        KitRepository.connectedFlag.observe(this, SwitchObserver(2, this))
        //初始化信鸽
        if (SPUtils.getInstance().getBoolean("is_user_privacy", false)) {
            // Push setup runs only if the "is_user_privacy" preference is true. It defaults to
            // false, so nothing registers before it is set.
            XGPushConfig.setMiPushAppId(getApplicationContext(), "YOUR_MIPUSH_APP_ID")
            XGPushConfig.setMiPushAppKey(getApplicationContext(), "YOUR_MIPUSH_APP_KEY")
            XGPushConfig.enableOtherPush(getApplicationContext(), true)
            XGPushConfig.enableDebug(this, false)
            XGPushManager.registerPush(this)
        }
    }

    override fun initView() {
        findViewById<SwipeRefreshLayout>(R.id.srl_main_content).setColorSchemeColors(ContextCompat.getColor(Utils.getApp(), R.color.colorPrimary))
        findViewById<SwipeRefreshLayout>(R.id.srl_main_content).setOnRefreshListener {
            // Hides the spinner after 50 ms no matter whether the replacement below has finished.
            findViewById<SwipeRefreshLayout>(R.id.srl_main_content).postDelayed({ findViewById<SwipeRefreshLayout>(R.id.srl_main_content).isRefreshing = false }, 50)
            // Replace the visible fragment with a fresh instance for the same tab
            val transaction = supportFragmentManager.beginTransaction()
            for (fragment in supportFragmentManager.fragments) {
                KitRepository.clearCache()
                KitRepository.notifyConnected()
                // Only the first visible fragment is replaced. The transaction is committed and
                // the loop stops there.
                if (fragment.isVisible) {
                    transaction.remove(fragment)
                    val tag = fragment.tag
                    // A fragment with a null or unmatched tag is removed and not replaced.
                    if (tag != null) {
                        val newFragment = createFragment(tag)
                        if (newFragment != null) {
                            transaction.add(R.id.fl_main_content, newFragment, tag)
                        }
                    }
                    transaction.commit()
                    break
                }
            }
        }
    }

    override fun initStatusBar() {
        BarUtils.setStatusBarLightMode(window, false)
    }

    /**
     * Maps a tag back to a new fragment by comparing it with the tags of the four tab views. For
     * example, the expiry tab's tag matches the second branch and yields a MedicalExpiryFragment.
     * Any other string yields null.
     */
    fun createFragment(tag: String): Fragment? = when (tag) {
        findViewById<ConstraintLayout>(R.id.cl_main_bottom_home).tag.toString() -> KitHomeFragment()
        findViewById<ConstraintLayout>(R.id.cl_main_bottom_expiry).tag.toString() -> MedicalExpiryFragment()
        findViewById<ConstraintLayout>(R.id.cl_main_bottom_plan).tag.toString() -> PlanFragment()
        findViewById<ConstraintLayout>(R.id.cl_main_bottom_me).tag.toString() -> MeFragment()
        else -> null
    }

    override fun onClick(v: View?) {
        // Tapping the selected tab again changes nothing.
        if (v === currentTab) return
        currentTab?.isSelected = false
        v?.apply {
            isSelected = true
            currentTab = this
            tag?.toString()?.let { tag: String ->
                if (supportFragmentManager.findFragmentByTag(tag) == null) createFragment(tag)?.apply {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.add(R.id.fl_main_content, this, tag)
                    transaction.commit()
                }
                val transaction = supportFragmentManager.beginTransaction()
                supportFragmentManager.fragments.forEach { fragment: Fragment ->
                    if (tag == fragment.tag) {
                        // The selected fragment may reach RESUMED. Hidden ones are capped at
                        // STARTED, so only one tab is resumed at a time.
                        transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                    } else {
                        transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                    }
                }
                transaction.commit()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the repository cache when the activity is destroyed.
        KitRepository.clearCache()
    }

    /**
     * One observer class serves three LiveData sources, and the index passed at construction picks
     * the branch.
     */
    class SwitchObserver<T>(private val index: Int, private val owner: MainActivity) : Observer<T> {
        override fun onChanged(value: T) {
            when (index) {
                // Each branch casts value to Boolean. Observing any other type with these indexes
                // throws ClassCastException.
                0 -> if (value as Boolean) owner.locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                // Pull-to-refresh stays enabled only while the refreshEnabled value is true.
                1 -> owner.findViewById<SwipeRefreshLayout>(R.id.srl_main_content).isEnabled = value as Boolean
                2 -> {
                    if (value as Boolean) {
                        // Plans are reloaded only when the kit becomes connected. A false value is
                        // ignored.
                        owner.viewModel.loadPlans()
                    }
                }
            }
        }
    }

    companion object {
        const val ZERO = 0
    }
}
