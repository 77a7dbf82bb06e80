/*
 * Collects a feedback form and submits it. Tapping save checks, in order, that the phone is
 * non-blank, that it matches RegexUtils' exact mobile pattern and that the title is non-blank,
 * stopping at the first failure with its own toast. On success it posts phone, title, details and
 * a device description to addFeedback, with a ProgressObserver on the view model as every
 * callback. A "200" result in `addResult` thanks the user and closes the screen.
 */
package com.renmevo.medicalkit.feature.feedback

import android.os.Build
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import app.progress.ProgressObserver
import app.progress.ProgressViewModel
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.RegexUtils

class FeedbackActivity : BaseActivity() {

    val viewModel: ProgressViewModel by viewModels()

    companion object {
        private const val DEFAULT_CODE: Int = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.feedback)
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_feedback_save).setOnClickListener {
            // The blank check comes before the format check, so empty input gets the "please
            // input" message rather than "invalid".
            if (findViewById<EditText>(R.id.edt_feedback_phone).text.isNullOrBlank()) {
                ToastUtils.showShort(R.string.please_input_phone)
                return@setOnClickListener
            }
            // The format is checked on trimmed text, matching the trimmed value that is sent
            // later.
            if (!RegexUtils.isMobileExact((findViewById<EditText>(R.id.edt_feedback_phone).text.toString().trim()))) {
                ToastUtils.showShort(R.string.phone_invalid)
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.edt_feedback_problem_title).text.isNullOrBlank()) {
                ToastUtils.showShort(R.string.please_input_title)
                return@setOnClickListener
            }
            // The fields are read again after validation; the details field is not validated and
            // may be sent empty.
            val phone = findViewById<EditText>(R.id.edt_feedback_phone).text.toString().trim()
            val title = findViewById<EditText>(R.id.edt_feedback_problem_title).text.toString().trim()
            val particulars = findViewById<EditText>(R.id.edt_feedback_problem).text.toString().trim()
            val listener = ProgressObserver(viewModel)
            val client = DeviceRepository.getService()
            val romInfo = RomUtils.getRomInfo()
            // phoneModel joins the ROM name, the ROM version, the Android release and the SDK
            // level as "<name>_system=<version>_android=<release>_sdk=<level>". For example,
            // release 13 and SDK 33 produce an ending of "_android=13_sdk=33".
            val map = hashMapOf(
                "phoneModel" to "${romInfo.name}_system=${romInfo.version}_android=${Build.VERSION.RELEASE}_sdk=${Build.VERSION.SDK_INT}",
                "phone" to phone,
                "title" to title,
                "particulars" to particulars
            )
            client.applySchedulers(client.service.addFeedback(client.body(GsonUtils.toJson(map))))
                .doOnSubscribe(SubscribeListener(listener))
                .subscribe(LoginRedirectListener(listener), ErrorHandler(listener), CompleteRunnable(listener))
        }
        // This observer is registered once in initData rather than in the click handler, so
        // repeated taps do not stack observers.
        viewModel.addResult.observe(this) {
            if ("200" == it.code) {
                ToastUtils.showShort(R.string.thanks_feedback)
                finish()
            } else {
                ToastUtils.showShort(it.error)
            }
        }
        // This observer drives the base class's progress display during the request.
        viewModel.progressStatus.observe(this, progressListener)
    }

}
