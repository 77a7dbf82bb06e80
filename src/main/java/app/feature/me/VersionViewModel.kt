/*
 * Holds the latest version-check result and starts the request that fills it. checkVersion wraps a
 * VersionObserver over this model in the subscribe, next, error and complete callbacks of one Rx
 * chain. VersionObserver then writes the result into resultLiveData, where the UI observes it.
 */
package app.feature.me

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.data.model.VersionInfo
import com.renmevo.medicalkit.network.bean.Result

class VersionViewModel : ViewModel() {

    private val _resultLiveData = MutableLiveData<Result<VersionInfo>>()
    /**
     * The getter returns the mutable backing field itself, so VersionObserver can write to it
     * directly.
     */
    val resultLiveData: MutableLiveData<Result<VersionInfo>> get() = _resultLiveData

    /**
     * Asks the backend for the newest version record, sending the installed version's number;
     * the reply lands in [resultLiveData].
     */
    fun checkVersion() {
        // A new listener is created for each call, and each one writes into this same model.
        val listener = VersionObserver(this)
        val client = DeviceRepository.getService()
        // The body is a JSON object with one key, for example {"number":"1.2.0"} when the
        // installed version name is 1.2.0.
        val map = hashMapOf("number" to AppUtils.getAppVersionName())
        client.applySchedulers(client.service.queryVersionRenewal(client.body(GsonUtils.toJson(map))))
            .doOnSubscribe(SubscribeListener(listener))
            .subscribe(LoginRedirectListener(listener), ErrorHandler(listener), CompleteRunnable(listener))
    }
}
