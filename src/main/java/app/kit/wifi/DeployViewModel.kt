/*
 * Holds the live data and Rx subscriptions for the kit Wi-Fi deployment screen. registerKit posts
 * the kit details as JSON, and the reply reaches stringResult through StringResultObserver.
 * kitInfoResult is filled by KitInfoResultObserver. Requests are added to disposables, so clearing
 * that set cancels them.
 */
package app.kit.wifi

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.network.bean.Result

class DeployViewModel : ViewModel() {
    val disposables = CompositeDisposable()
    val kitInfoResult = MutableLiveData<Result<KitInfo>>()
    val stringResult = MutableLiveData<Result<String>>()

    /** Registers the paired kit with the user: /mac/add; the reply goes to stringResult. */
    fun registerKit(mac: String, kitProductNumber: String, productModel: String, softwareVersion: String) {
        val observer = StringResultObserver(this)
        val client = DeviceRepository.getService()
        val map = hashMapOf(
            "macCode" to mac,
            "kitProductNumber" to kitProductNumber,
            "productModel" to productModel,
            "softwareVersion" to softwareVersion
        )
        // All four listeners wrap the same StringResultObserver, so every stage of this request
        // reports to that one observer.
        disposables.add(
            client.applySchedulers(client.service.addKit(client.body(GsonUtils.toJson(map))))
                .doOnSubscribe(SubscribeListener(observer))
                .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteRunnable(observer))
        )
    }
}
