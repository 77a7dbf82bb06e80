/*
 * Routes clicks from the login screen's three controls to an action chosen by the index fixed at
 * construction: 0 moves the phone and code flow forward, 1 steps back, and 2 starts WeChat
 * authorization. Every click casts the owner to LoginActivity, so the owner must be one. The
 * listener reads and writes that activity's currentStep and phone, and calls its viewModel,
 * startCountDown and setStep. Network calls get their service from DeviceRepository, pass through
 * applySchedulers, and report to a listener built from the view model.
 */
package com.renmevo.medicalkit.feature.login

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.tencent.android.tpush.XGPushConfig
import com.tencent.mm.opensdk.modelmsg.SendAuth
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.medical.kit.net.callback.ResultConsumer
import app.net.callback.SubscribeListener
import app.user.bind.BindStep
import app.user.bind.UserInfoForwarder
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.Utils

class ButtonClickListener : View.OnClickListener {
    /**
     * LoginActivity.initData wires 0, 1 and 2; any other value makes onClick throw.
     */
    val index: Int
    /**
     * Typed Any?, but every branch casts it to LoginActivity, so a null or a different object
     * fails on the first click.
     */
    val owner: Any?

    constructor(index: Int, owner: Any?) {
        this.index = index
        this.owner = owner
    }

    override fun onClick(view: View) {
        when (index) {
            0 -> {
                val activity = owner as LoginActivity
                // The request-code steps (INPUT_PHONE, BIND_PHONE) validate a number, and the code
                // steps (SURE_CODE, SURE_BIND_CODE) submit the typed code.
                when (activity.currentStep) {
                    BindStep.INPUT_PHONE -> {
                        // isMobileExact matches the whole text against a mobile-number pattern;
                        // phone is overwritten only on a match, so a rejected entry keeps the
                        // earlier number.
                        if (RegexUtils.isMobileExact(activity.findViewById<EditText>(R.id.edt_login_input_content).text)) {
                            activity.phone =
                                activity.findViewById<EditText>(R.id.edt_login_input_content).text.toString()
                            // The request is tagged SURE_CODE; the activity switches to that step
                            // only when codeResult later reports "200" for it.
                            activity.viewModel.sendCode(activity.phone, BindStep.SURE_CODE)
                            // The countdown starts before the send result arrives, and the
                            // codeResult observer stops it on failure; startCountDown also empties
                            // the field so the code can be typed.
                            activity.startCountDown(BindStep.SURE_CODE)
                        } else {
                            ToastUtils.showShort(2131755257)
                        }
                    }
                    BindStep.BIND_PHONE -> {
                        if (RegexUtils.isMobileExact(activity.findViewById<EditText>(R.id.edt_login_input_content).text)) {
                            activity.phone =
                                activity.findViewById<EditText>(R.id.edt_login_input_content).text.toString()
                            // The same flow, tagged SURE_BIND_CODE, so a successful send leads to
                            // the binding code step.
                            activity.viewModel.sendCode(activity.phone, BindStep.SURE_BIND_CODE)
                            activity.startCountDown(BindStep.SURE_BIND_CODE)
                        } else {
                            ToastUtils.showShort(2131755257)
                        }
                    }
                    BindStep.SURE_CODE -> {
                        // Only empty or blank input is rejected here; whether the code is valid is
                        // left to the server.
                        if (activity.findViewById<EditText>(R.id.edt_login_input_content).text.isNullOrBlank()) {
                            ToastUtils.showShort(2131755315)
                        } else {
                            // log in with phone number and verification code
                            val code =
                                activity.findViewById<EditText>(R.id.edt_login_input_content).text.toString()
                            // The request, error and completion wrappers all share this one
                            // listener.
                            val listener = activity.viewModel.observer
                            val map = hashMapOf(
                                "verificationCode" to code,
                                "username" to activity.phone,
                                "loginType" to 4,
                                "tpnsTokenAndroid" to XGPushConfig.getToken(Utils.getApp())
                            )
                            val client = DeviceRepository.getService()
                            // The JSON map is wrapped into a body and sent; doOnSubscribe runs
                            // before any result and tells the listener the request has started.
                            client.applySchedulers(client.service.login(client.body(GsonUtils.toJson(map))))
                                .doOnSubscribe(SubscribeListener(listener))
                                .subscribe(ResultConsumer(listener), ErrorHandler(listener), CompleteRunnable(listener))
                        }
                    }
                    BindStep.SURE_BIND_CODE -> {
                        if (activity.findViewById<EditText>(R.id.edt_login_input_content).text.isNullOrBlank()) {
                            ToastUtils.showShort(2131755315)
                        } else {
                            // bind the phone number to the WeChat account
                            val code =
                                activity.findViewById<EditText>(R.id.edt_login_input_content).text.toString()
                            // The bind reply goes through UserInfoForwarder, built on the view
                            // model, rather than to viewModel.observer directly.
                            val listener = UserInfoForwarder(activity.viewModel)
                            val map = hashMapOf(
                                "phone" to activity.phone,
                                "verificationCode" to code
                            )
                            val client = DeviceRepository.getService()
                            client.applySchedulers(client.service.bindPhone(client.body(GsonUtils.toJson(map))))
                                .doOnSubscribe(SubscribeListener(listener))
                                .subscribe(ResultConsumer(listener), ErrorHandler(listener), CompleteRunnable(listener))
                        }
                    }
                }
            }
            // Back walks the steps in reverse: SURE_BIND_CODE goes to BIND_PHONE, BIND_PHONE and
            // SURE_CODE go to INPUT_PHONE, and INPUT_PHONE closes the screen.
            1 -> when ((owner as LoginActivity).currentStep) {
                BindStep.BIND_PHONE -> {
                    // owner is a val, so after the cast above it is smart-cast to LoginActivity in
                    // these branches.
                    owner.setStep(BindStep.INPUT_PHONE)
                }
                BindStep.SURE_CODE -> {
                    owner.setStep(BindStep.INPUT_PHONE)
                }
                BindStep.SURE_BIND_CODE -> {
                    owner.setStep(BindStep.BIND_PHONE)
                }
                else -> {
                    owner.finish()
                }
            }
            2 -> {
                val activity = owner as LoginActivity
                // This listener does not handle the WeChat reply; it only sends the authorization
                // request.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                // wxApi is lazy, so the first WeChat click creates the API object.
                activity.wxApi.sendReq(req)
            }
            else -> throw NullPointerException()
        }
    }
}
