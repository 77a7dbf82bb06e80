/*
 * Keeps the LiveData for a friend screen. respond sends a member state update through
 * DeviceRepository, and the shared listener sets progressStatus around that call and then
 * publishes the reply in addResult.
 */
package app.friend

import app.api.DeviceRepository
import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.MessageInfo
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FriendViewModel : ViewModel() {
    val progressStatus = MutableLiveData<ProgressStatus>()
    val messages = MutableLiveData<Result<List<MessageInfo>>>()
    val addResult = MutableLiveData<Result<String>>()

    fun respond(id: String, state: String) {
        DeviceRepository.updateMemberState(id, state, listener)
    }

    /**
     * This property is initialized with the instance, so it exists before respond can run. It
     * assigns value directly, so its callbacks must come on the main thread.
     */
    val listener = object : ResultListener<Result<String>> {
        override fun onResult(result: Result<String>) {
            progressStatus.value = ProgressStatus.HIDE
            addResult.value = result
        }

        override fun onSubscribe() {
            progressStatus.value = ProgressStatus.SHOW
        }
    }

}
