package com.renmevo.medicalkit.feature.kit

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.kit.data.KitRepository
import app.kit.info.KitInfoState
import app.location.BlankInputFilter
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import kotlinx.android.synthetic.main.kit_property_update_layout.*

class KitNameUpdateActivity : BaseActivity() {

    private val viewModel: KitInfoState by viewModels()

    override fun getLayoutId() = R.layout.kit_property_update_layout

    override fun initView() {
        tv_tool_bar_title.setText(R.string.plz_input_kit_name)

        edt_kit_name_update.filters = arrayOf(BlankInputFilter)
    }

    var kitId: String? = null

    override fun initListener() {
        // handler intent
        kitId = intent.getStringExtra("key")
        KitRepository.observeKitList(this, Observer {
            val result = it
            if ("200" == result.code && result.data != null) {
                // The field is filled only when a kit with this id is in the list.
                val kit = result.data.content.firstOrNull { i -> i.id == kitId }
                if (kit != null) {
                    edt_kit_name_update.setText(kit.name)
                }
            }
        })
    }

    override fun initData() {
        tv_kit_name_update_save.setOnClickListener {
            if (edt_kit_name_update.text.isNullOrBlank()) {
                ToastUtils.c(R.string.please_input_kit_name)
            } else if (edt_kit_name_update.text.trim().length > 12) {
                ToastUtils.c(R.string.kit_name_length_cannot_exceeed_12)
            } else {
                viewModel.updateKitName(kitId, edt_kit_name_update.text.toString().trim())
            }
        }
        viewModel.result.observe(this, Observer {
            val result = it
            if ("200" == result.code) {
                // Only a "200" result refreshes the shared kit list and closes the screen; any
                // other code keeps the screen open with the error shown.
                KitRepository.notifyRefresh()
                finish()
            } else {
                ToastUtils.d(result.error)
            }
        })
        viewModel.progress.observe(this, progressListener)
    }
}
