/*
 * Sends a family invitation to a phone number and exposes the string result through
 * resultLiveData, by way of a StringResultObserver that writes back into this view model.
 */
package app.friend

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.network.bean.Result

/**
 * 字符串结果 ViewModel
 */
class StringResultViewModel : ViewModel() {
    val resultLiveData = MutableLiveData<Result<String>>()

    /**
     * 邀请手机号为 account 的用户加入家庭，结果见 resultLiveData
     */
    fun sendInvitation(account: String) {
        val observer = StringResultObserver(this)
        val client = DeviceRepository.getService()
        // The body is a JSON object whose only key is phone. All four subscribe callbacks wrap the
        // same observer.
        client.applySchedulers(client.service.sendInvitation(client.body(GsonUtils.toJson(mapOf("phone" to account)))))
            .doOnSubscribe(SubscribeListener(observer))
            .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteRunnable(observer))
    }
}
