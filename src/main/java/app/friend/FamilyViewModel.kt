/*
 * Holds family screen state. Each request method hands a listener to DeviceRepository, and that
 * listener writes the outcome into a LiveData field the screen observes. Unfollow, concern and
 * share-state updates all share stringObserver, so their results land in the same operationResult
 * and drive the same progressStatus. The unread count instead uses a request built by hand, whose
 * callbacks wrap a ReadNumberObserver.
 */
package app.friend

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import com.renmevo.medicalkit.data.model.FamilyList
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.data.model.ReadNumber
import com.renmevo.medicalkit.network.bean.Result
import app.net.callback.ResultListener
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils

/**
 * 好友 ViewModel
 */
class FamilyViewModel : ViewModel() {

    /**
     * 当前状态
     */
    val progressStatus = MutableLiveData<ProgressStatus>()

    /**
     * 获取家庭组信息
     */
    val familyListResult = MutableLiveData<Result<FamilyList>>()

    /**
     * 家庭操作结果
     */
    val operationResult = MutableLiveData<Result<String>>()
    /**
     * Three operations share this listener, so an observer of operationResult cannot tell which
     * call produced a value. Setting .value means these callbacks must run on the main thread.
     */
    val stringObserver = object : ResultListener<Result<String>> {
        override fun onSubscribe() {
            progressStatus.value = ProgressStatus.SHOW
        }

        override fun onResult(result: Result<String>) {
            // Progress is hidden before the result is published, so the indicator is already
            // cleared when observers get the result.
            progressStatus.value = ProgressStatus.HIDE
            operationResult.value = result
        }
    }

    /**
     * 阅读详情
     */
    val readNumberResult = MutableLiveData<Result<ReadNumber>>()

    /**
     * 读取家庭组信息
     */
    fun loadFamilyList() = DeviceRepository.queryFamily(object : ResultListener<Result<FamilyList>> {
        override fun onResult(result: Result<FamilyList>) {
            familyListResult.value = result
        }
    })

    /**
     * 对成员执行操作，结果见 operationResult
     */
    fun unfollowMember(id: String, type: String) {
        DeviceRepository.unfollowMember(id, type, stringObserver)
    }

    /**
     * 对成员执行操作，结果见 operationResult
     */
    fun concernMember(id: String, type: String) {
        DeviceRepository.concernMember(id, type, stringObserver)
    }

    /**
     * 设置分享状态
     */
    fun updateShareState(
        shareMacState: String,
        shareProjectState: String
    ) {
        DeviceRepository.updateShareState(shareMacState, shareProjectState, stringObserver)
    }

    /**
     * 读取未读消息数，结果见 readNumberResult
     */
    fun loadReadNumber() {
        val observer = ReadNumberObserver(this)
        val client = DeviceRepository.getService()
        // The request body is an empty JSON object made from an empty map. The subscribe, result,
        // error and complete handlers all wrap the same ReadNumberObserver.
        client.applySchedulers(client.service.queryReadNumber(client.body(GsonUtils.toJson(HashMap<String, Any>()))))
            .doOnSubscribe(SubscribeListener(observer))
            .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteRunnable(observer))
    }
}
