/*
 * Lets the user rename one kit. The kit id arrives as the "key" intent extra, and the current name
 * is filled in from the shared kit list. On save, the trimmed name is checked and sent through the
 * view model. A "200" result asks the repository to refresh and closes the screen; any other
 * result shows its error as a toast.
 */
package com.renmevo.medicalkit.feature.kit

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.kit.data.KitRepository
import app.kit.info.KitInfoState
import app.location.BlankInputFilter
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import android.widget.EditText
import android.widget.TextView

class KitNameUpdateActivity : BaseActivity() {

    private val viewModel: KitInfoState by viewModels()

    override fun getLayoutId() = R.layout.kit_property_update_layout

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.plz_input_kit_name)

        findViewById<EditText>(R.id.edt_kit_name_update).filters = arrayOf(BlankInputFilter)
    }

    /**
     * Stays null if the intent has no "key" extra; then no kit matches and null is passed to
     * updateKitName.
     */
    var kitId: String? = null

    override fun initListener() {
        // handler intent
        kitId = intent.getStringExtra("key")
        KitRepository.observeKitList(this, Observer { result ->
            if ("200" == result.code && result.data != null) {
                // The field is pre-filled only when a listed kit has the same id; otherwise it is
                // left untouched.
                val kit = result.data.content.firstOrNull { info -> info.id == kitId }
                if (kit != null) {
                    findViewById<EditText>(R.id.edt_kit_name_update).setText(kit.name)
                }
            }
        })
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_kit_name_update_save).setOnClickListener {
            if (findViewById<EditText>(R.id.edt_kit_name_update).text.isNullOrBlank()) {
                ToastUtils.showShort(R.string.please_input_kit_name)
            } else if (findViewById<EditText>(R.id.edt_kit_name_update).text.trim().length > 12) {
                ToastUtils.showShort(R.string.kit_name_length_cannot_exceeed_12)
            } else {
                viewModel.updateKitName(kitId, findViewById<EditText>(R.id.edt_kit_name_update).text.toString().trim())
            }
        }
        viewModel.result.observe(this, Observer { result ->
            if ("200" == result.code) {
                KitRepository.notifyRefresh()
                finish()
            } else {
                ToastUtils.showShort(result.error)
            }
        })
        viewModel.progress.observe(this, progressListener)
    }
}
