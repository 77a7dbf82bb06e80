/*
 * View model for the phone bind flow. sendCode requests a verification code and publishes the
 * reply paired with the step that asked for it. The shared observer records progress and user info
 * for whatever requests are given it. Both write LiveData, so the screen reacts to results instead
 * of to the calls.
 */
package app.user.bind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.ResultListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.data.model.UserInfo
import com.renmevo.medicalkit.network.bean.Result

class PhoneBindViewModel : ViewModel() {
    val progress = MutableLiveData<ProgressStatus>()
    val userInfo = MutableLiveData<Result<UserInfo>>()
    val codeResult = MutableLiveData<Pair<BindStep, Result<String>>>()

    fun sendCode(phone: String, step: BindStep) {
        // For example, SURE_BIND_CODE gives use 3, while INPUT_PHONE, SURE_CODE and BIND_PHONE all
        // give 1.
        val use = if (BindStep.SURE_BIND_CODE == step) 3 else 1
        val codeListener = object : ResultListener<Result<String>> {
            override fun onResult(result: Result<String>) {
                // All steps share codeResult, so pairing the reply with its step lets observers
                // tell which step's code request answered.
                codeResult.value = step to result
            }
        }
        // loginType is fixed at 4; for phone "555" and a use of 1 the body holds use 1, username
        // "555" and loginType 4.
        val map = hashMapOf("use" to use, "username" to phone, "loginType" to 4)
        val client = DeviceRepository.getService()
        client.applySchedulers(client.service.sendVerificationCode(client.body(GsonUtils.toJson(map))))
            .doOnSubscribe(SubscribeListener(codeListener))
            .subscribe(LoginRedirectListener(codeListener), ErrorHandler(codeListener), CompleteRunnable(codeListener))
    }

    /**
     * Unlike codeListener, this listener shows and hides progress; it is created once, so every
     * request using it shares progress and userInfo.
     */
    val observer = object : ResultListener<Result<UserInfo>> {
        override fun onSubscribe() {
            progress.value = ProgressStatus.SHOW
        }

        override fun onResult(result: Result<UserInfo>) {
            progress.value = ProgressStatus.HIDE
            userInfo.value = result
        }
    }
}
