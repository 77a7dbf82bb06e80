/*
 * Holds a plan screen's request state: one progress flag and two result streams, one fed by the
 * public resultListener and one for deletions. deletePlan sends the id as JSON to deleteProject
 * and wires a PlanResultObserver into the Rx callbacks. As a result, its outcome lands in
 * deleteResultLiveData, while progressStatus is shared by both paths.
 */
package app.plan2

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
import com.renmevo.medicalkit.network.bean.Result

class PlanViewModel : ViewModel() {

    val progressStatus: MutableLiveData<ProgressStatus> by lazy { MutableLiveData<ProgressStatus>() }

    val resultLiveData: MutableLiveData<Result<String>> by lazy { MutableLiveData<Result<String>>() }

    val deleteResultLiveData: MutableLiveData<Result<String>> by lazy { MutableLiveData<Result<String>>() }

    /**
     * Public so that other code can pass it as the listener for requests whose results belong in
     * resultLiveData.
     */
    val resultListener = object : ResultListener<Result<String>> {
        override fun onResult(result: Result<String>) {
            progressStatus.value = ProgressStatus.HIDE
            resultLiveData.value = result
        }

        override fun onSubscribe() {
            progressStatus.value = ProgressStatus.SHOW
        }
    }

    /**
     * Deletes the plan ({"id"}); the result arrives in deleteResultLiveData.
     */
    fun deletePlan(id: String?) {
        // A new listener is made for each call and points at this model, so each delete reports to
        // deleteResultLiveData and not to resultLiveData.
        val listener = PlanResultObserver(this)
        val client = DeviceRepository.getService()
        // The body is a one-key JSON object. For example, id "7" is sent as {"id":"7"}.
        client.applySchedulers(client.service.deleteProject(client.body(GsonUtils.toJson(hashMapOf("id" to id)))))
            .doOnSubscribe(SubscribeListener(listener))
            .subscribe(LoginRedirectListener(listener), ErrorHandler(listener), CompleteRunnable(listener))
    }
}
