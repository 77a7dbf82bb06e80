package app.friend

import app.api.DeviceRepository
import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.MessageInfo
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import k.q.b0
import k.q.t

class FriendViewModel : b0() {
    val progressStatus = t<ProgressStatus>()
    val messages = t<Result<List<MessageInfo>>>()
    val addResult = t<Result<String>>()

    /**
     * id and state go straight to updateMemberState; progress and outcome arrive through listener.
     */
    fun respond(id: String, state: String) {
        DeviceRepository.updateMemberState(id, state, listener)
    }

    /**
     * Shared by every respond call: onSubscribe shows progress, and onResult hides it before
     * publishing addResult.
     */
    val listener = object : ResultListener<Result<String>> {
        override fun onResult(result: Result<String>) {
            progressStatus.j(ProgressStatus.HIDE)
            addResult.j(result)
        }

        override fun onSubscribe() {
            progressStatus.j(ProgressStatus.SHOW)
        }
    }

}
