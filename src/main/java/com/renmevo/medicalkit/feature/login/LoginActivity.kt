/*
 * Runs a login screen that moves through BindStep values: phone entry, code entry and, for an
 * account without a phone, binding a phone. currentStep and phone are shared with
 * ButtonClickListener, which reads them on clicks and calls setStep and startCountDown. Step
 * changes should go through setStep so that the views match the step. Server replies arrive
 * through viewModel.userInfo and viewModel.codeResult, which initListener observes, and WeChat
 * login starts when WxEntryHolder.entryLiveData emits a non-null entry.
 */
package com.renmevo.medicalkit.feature.login

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.feature.main.MainActivity
import com.renmevo.medicalkit.widget.text.CountDownText
import com.tencent.android.tpush.XGPushConfig
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.api.DeviceRepository
import app.user.session.UserSession
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.medical.kit.net.callback.ResultConsumer
import app.net.callback.SubscribeListener
import app.user.bind.BindStep
import app.user.bind.PhoneBindViewModel
import privacy.dialog.PrivacyChoiceDialog
import app.wechat.WxEntryHolder
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import androidx.lifecycle.ViewModelLazy
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils

/**
 * 登录流程Activity
 *
 */
class LoginActivity : BaseActivity() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Built on first access, so the dialog is created only when initData finds that no privacy
     * choice is stored.
     */
    val privacyDialog by lazy {
        PrivacyChoiceDialog(this)
    }

    /**
     * ViewModelLazy resolves on first access, using this activity's own ViewModelStore and default
     * factory, so the view model is scoped to the activity.
     */
    val viewModel: PhoneBindViewModel by ViewModelLazy(
        PhoneBindViewModel::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider(this)
    )

    /**
     * setStep writes this value and updates the views in the same call; clicks and the back button
     * branch on it.
     */
    var currentStep = BindStep.INPUT_PHONE
    val wxApi by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false) }
    /**
     * Empty until a number passes the mobile check in ButtonClickListener; the resend listener and
     * both code submissions read it.
     */
    var phone = ""

    override fun initView() {
        // Sets the countdown length and originalText, the idle label that is restored whenever the
        // countdown stops.
        findViewById<CountDownText>(R.id.tv_login_input_time).run {
            totalSeconds = 60L
            originalText = StringUtils.getString(2131755290)
        }
        // Makes the first screen match currentStep's starting value.
        setStep(BindStep.INPUT_PHONE)
    }

    override fun getLayoutId() = 2131427369

    override fun initData() {
        // These indexes must match the branches in ButtonClickListener.onClick.
        findViewById<TextView>(R.id.tv_login_btn).setOnClickListener(ButtonClickListener(0, this))
        findViewById<ImageView>(R.id.iv_login_back).setOnClickListener(ButtonClickListener(1, this))
        findViewById<ImageView>(R.id.iv_login_other_type_wechat).setOnClickListener(
            ButtonClickListener(2, this)
        )
        // A null entry is ignored; a non-null one sends the WeChat identity, name, avatar and push
        // token to loginWithWechat.
        WxEntryHolder.entryLiveData.observe(this) { entry ->
            if (entry != null) {
                // log in with the WeChat account
                val listener = viewModel.observer
                val map = hashMapOf(
                    "unionId" to entry.unionId,
                    "wechatImg" to entry.wechatImg,
                    "wechatName" to entry.wechatName,
                    "tpnsTokenAndroid" to XGPushConfig.getToken(Utils.getApp())
                )
                val client = DeviceRepository.getService()
                client.applySchedulers(client.service.loginWithWechat(client.body(GsonUtils.toJson(map))))
                    .doOnSubscribe(SubscribeListener(listener))
                    .subscribe(ResultConsumer(listener), ErrorHandler(listener), CompleteRunnable(listener))
            }
        }

        // no privacy choice stored yet
        if (!SPUtils.getInstance().contains("is_user_privacy")) {
            // contains checks only that the key exists, not its value, so any stored choice stops
            // the dialog from appearing.
            privacyDialog.show()
        }
    }

    override fun initListener() {
        viewModel.userInfo.observe(this) {
            // Success is the string "200"; any other code shows the server's error text.
            if ("200" == it.code) {
                // A success with null data does nothing, and the screen stays as it was.
                it.data?.run {
                    // The user is saved before the branch below, so the session holds the user
                    // even when a phone still has to be bound.
                    UserSession.saveUser(this)
                    if (platUser.phone.isNullOrBlank()) {
                        setStep(BindStep.BIND_PHONE)
                    } else {
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        // finish removes the login screen, so Back from MainActivity does not
                        // return to it.
                        finish()
                    }
                }
            } else {
                ToastUtils.showShort(it.error)
            }
        }
        viewModel.codeResult.observe(this) {
            // first is the step that was passed to sendCode, and second is the server reply.
            if ("200" == it.second.code) {
                // A successful reply for any other step changes nothing.
                if (BindStep.SURE_CODE == it.first) {
                    setStep(BindStep.SURE_CODE)
                } else if (BindStep.SURE_BIND_CODE == it.first) {
                    setStep(BindStep.SURE_BIND_CODE)
                }
            } else {
                // stop the countdown and show its idle text again
                findViewById<CountDownText>(R.id.tv_login_input_time).run {
                    // Reverses startCountDown: the countdown stops, the label becomes clickable
                    // again so the user can resend, and updateTicking applies the stopped state.
                    running = false
                    isClickable = true
                    text = originalText
                    updateTicking()
                }
                ToastUtils.showShort(it.second.error)
            }
        }
    }

    /**
     * Each branch sets all six views, so the result does not depend on the previous step.
     * SURE_BIND_CODE falls into else and looks the same as SURE_CODE; BIND_PHONE differs from
     * INPUT_PHONE by hiding the logo and the other-login row and by showing the bind hint.
     */
    fun setStep(step: BindStep) {
        currentStep = step
        when (currentStep) {
            BindStep.INPUT_PHONE -> {
                findViewById<ImageView>(R.id.iv_login_input_icon)
                    .setImageResource(2131558408)
                findViewById<EditText>(R.id.edt_login_input_content)
                    .setHint(2131755154)
                findViewById<View>(R.id.v_login_input_line).visibility = View.GONE
                findViewById<CountDownText>(R.id.tv_login_input_time).visibility =
                    View.GONE
                findViewById<ViewGroup>(R.id.cl_login_other_type).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_login_logo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_login_bind_hint).visibility = View.INVISIBLE
            }
            BindStep.BIND_PHONE -> {
                findViewById<ImageView>(R.id.iv_login_input_icon)
                    .setImageResource(2131558408)
                findViewById<EditText>(R.id.edt_login_input_content)
                    .setHint(2131755154)
                findViewById<View>(R.id.v_login_input_line).visibility = View.GONE
                findViewById<CountDownText>(R.id.tv_login_input_time).visibility =
                    View.GONE
                findViewById<ViewGroup>(R.id.cl_login_other_type).visibility =
                    View.INVISIBLE
                findViewById<ImageView>(R.id.iv_login_logo).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_login_bind_hint).visibility = View.VISIBLE
            }
            BindStep.SURE_CODE -> {
                findViewById<ImageView>(R.id.iv_login_input_icon)
                    .setImageResource(2131558406)
                findViewById<EditText>(R.id.edt_login_input_content)
                    .setHint(2131755269)
                findViewById<View>(R.id.v_login_input_line).visibility = View.VISIBLE
                findViewById<CountDownText>(R.id.tv_login_input_time).visibility =
                    View.VISIBLE
                findViewById<ViewGroup>(R.id.cl_login_other_type).visibility =
                    View.INVISIBLE
                findViewById<ImageView>(R.id.iv_login_logo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_login_bind_hint).visibility = View.INVISIBLE
            }
            else -> {
                findViewById<ImageView>(R.id.iv_login_input_icon)
                    .setImageResource(2131558406)
                findViewById<EditText>(R.id.edt_login_input_content)
                    .setHint(2131755269)
                findViewById<View>(R.id.v_login_input_line).visibility = View.VISIBLE
                findViewById<CountDownText>(R.id.tv_login_input_time).visibility =
                    View.VISIBLE
                findViewById<ViewGroup>(R.id.cl_login_other_type).visibility =
                    View.INVISIBLE
                findViewById<ImageView>(R.id.iv_login_logo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_login_bind_hint).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Each call replaces the resend listener, which captures step while reading phone at click
     * time; a resend after SURE_BIND_CODE therefore requests a code for SURE_BIND_CODE again.
     */
    fun startCountDown(step: BindStep) {
        // restart the countdown from its full length
        findViewById<CountDownText>(R.id.tv_login_input_time).setOnClickListener {
            findViewById<CountDownText>(R.id.tv_login_input_time).run {
                remainingSeconds = totalSeconds
                running = true
                isClickable = false
                updateTicking()
            }
            viewModel.sendCode(phone, step)
        }
        // This block runs after setOnClickListener, which makes the view clickable; setting
        // isClickable to false afterwards stops taps during the countdown.
        findViewById<CountDownText>(R.id.tv_login_input_time).run {
            remainingSeconds = totalSeconds
            running = true
            isClickable = false
            updateTicking()
        }
        // phone has already been copied, so clearing the field empties it for the code.
        findViewById<EditText>(R.id.edt_login_input_content).text.clear()
    }
}
