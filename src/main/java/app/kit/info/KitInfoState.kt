/*
 * View model that renames a kit and exposes the request's progress and outcome as LiveData.
 * updateKitName builds a JSON body and sends it through DeviceRepository's client. A
 * KitInfoObserver bound to this state receives the subscribe, success, error and completion
 * callbacks through the app.net.callback adapters and updates both fields.
 */
package app.kit.info

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

class KitInfoState : ViewModel() {
    val progress = MutableLiveData<ProgressStatus>()
    val result = MutableLiveData<Result<String?>>()

    /** Renames the kit: /mac/updateName {"id", "name"}; progress and result go to this state. */
    fun updateKitName(kitId: String?, name: String) {
        // A new observer is made for each call, but every one writes the same two fields, so
        // overlapping renames share progress and result.
        val observer = KitInfoObserver(this)
        val client = DeviceRepository.getService()
        // For example, id "k1" and name "Home" become the body {"id":"k1","name":"Home"}; HashMap
        // does not fix the key order.
        val map = hashMapOf("id" to kitId, "name" to name)
        client.applySchedulers(client.service.updateKitName(client.body(GsonUtils.toJson(map))))
            .doOnSubscribe(SubscribeListener(observer))
            .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteRunnable(observer))
    }
}
