/*
 * Shows one kit's name, state, temperature, humidity and Wi-Fi name, and offers rename, delete and
 * reset. The kit id comes from the "key" extra and is matched against the list that KitRepository
 * publishes. Delete and reset both go through one shared ChoiceDialog. When the view model's
 * result reports code "200", the repository is told to refresh and the screen closes.
 */
package com.renmevo.medicalkit.feature.kit

import android.content.Intent
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import privacy.dialog.ChoiceDialog
import app.kit.info.KitDeleteClickListener
import app.kit.info.KitResetClickListener
import app.kit.info.KitInfoViewModel
import app.kit.data.KitRepository
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity

class KitInfoActivity : BaseActivity() {
    /**
     * Null until initListener reads the "key" extra; while it is null, tapping the name row does
     * nothing.
     */
    var kitId: String? = null
    val viewModel by viewModels<KitInfoViewModel>()
    /**
     * One dialog serves both actions, so each tap resets its content, icon and confirm listener
     * before showing it.
     */
    private val dialog by lazy { ChoiceDialog(this) }

    override fun getLayoutId() = R.layout.feature_activity_kit_info

    override fun initListener() {
        kitId = intent.getStringExtra("key")
        // Only a "200" response with data is applied. The scan stops at the first kit whose id
        // equals kitId, and if none matches, the views keep their current text.
        KitRepository.observeKitList(this) {
            if (it.code == "200" && it.data != null) {
                it.data.content.forEach { kit ->
                    if (kit.id == kitId) {
                        findViewById<TextView>(R.id.tv_kit_info_device_name).setText(kit.name)
                        findViewById<TextView>(R.id.tv_kit_info_device_state).setText(kit.getShowState())
                        findViewById<TextView>(R.id.tv_kit_info_device_temperature).setText(kit.getShowTemperature())
                        findViewById<TextView>(R.id.tv_kit_info_device_humidity).setText(kit.getShowHumidity())
                        findViewById<TextView>(R.id.tv_kit_info_wifi_name).setText(kit.wifiName)
                        return@observeKitList
                    }
                }
            }
        }
    }

    override fun initData() {
        findViewById<ConstraintLayout>(R.id.cl_kit_info_device_name).setOnClickListener {
            // The kit id is forwarded under the same "key" extra that this screen reads.
            kitId?.let {
                startActivity(
                    Intent(this, KitNameUpdateActivity::class.java)
                        .putExtra("key", it)
                )
            }
        }
        findViewById<TextView>(R.id.tv_kit_info_delete).setOnClickListener {
            dialog.run {
                setContent(
                    R.string.feature_kit_info_delete_title,
                    R.mipmap.iv_dialog_choose_delete,
                    R.string.feature_kit_info_delete_content
                )
                setCancelText(R.string.common_btn_cancel)
                setSure(R.string.common_btn_sure, KitDeleteClickListener(this@KitInfoActivity))
                show()
            }
        }
        // Reset differs from delete only in the title, icon, message and confirm listener set on
        // the shared dialog.
        findViewById<TextView>(R.id.tv_kit_info_reset).setOnClickListener {
            dialog.run {
                setContent(
                    R.string.feature_kit_info_reset_title,
                    R.mipmap.iv_dialog_choose_reset,
                    R.string.feature_kit_info_reset_content
                )
                setCancelText(R.string.common_btn_cancel)
                setSure(R.string.common_btn_sure, KitResetClickListener(this@KitInfoActivity))
                show()
            }
        }
        viewModel.result.observe(this) {
            // On success the repository refresh is requested before the screen closes. On failure
            // the screen stays open and the error is shown in a short toast.
            if (it.code == "200") {
                KitRepository.notifyRefresh()
                finish()
            } else {
                ToastUtils.showShort(it.error)
            }
        }
        // progressListener receives the view model's progress updates while this activity's
        // lifecycle is active.
        viewModel.progress.observe(this, progressListener)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.common_kit_info)
    }
}
