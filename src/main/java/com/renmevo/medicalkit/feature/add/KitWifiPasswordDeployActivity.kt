/*
 * Asks for the kit's Wi-Fi password and returns it to the caller as the "key" extra with
 * RESULT_OK. Leaving without confirming sets no result, which the caller treats as a cancel.
 */
package com.renmevo.medicalkit.feature.add

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity

class KitWifiPasswordDeployActivity : BaseActivity() {


    override fun initData() {

        findViewById<TextView>(R.id.tv_kit_password_sure).setOnClickListener {

            // Only fully empty input is rejected; whitespace passes.
            if (findViewById<EditText>(R.id.edt_kit_password_message).text.isEmpty()) {

                ToastUtils.showShort(R.string.kit_please_enter_wifi_password)

                return@setOnClickListener
            }

            // The "key" extra name must match the one read by KitWifiDeployActivity's
            // passwordLauncher.
            setResult(RESULT_OK,Intent().putExtra("key", findViewById<EditText>(R.id.edt_kit_password_message).text.toString()))

            finish()
        }

    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.kit_wifi_password)

    }

    override fun getLayoutId(): Int {
        return R.layout.kit_activity_wifi_password_deploy
    }

}
