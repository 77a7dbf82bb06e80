package app.ui.report

import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import app.api2.AvatarSaveMapper
import app.api2.UrlInjectingObserver
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.data.model.FileInfo
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * All three report observers write the same progress field, so whichever request finishes first
 * sets HIDE while others may still be running.
 */
class ReportViewModel : ViewModel() {
    val progress = MutableLiveData<ProgressStatus>()
    val uploadResult: MutableLiveData<Result<String>> = MutableLiveData()
    val logoffResult: MutableLiveData<Result<String>> = MutableLiveData()
    val updateResult: MutableLiveData<Result<String>> = MutableLiveData()

    /**
     * Uploads the avatar image, then saves its url as the user's head portrait; [uploadResult]
     * gets the url as data. A file that could not be read gives a failed result at once.
     */
    fun uploadFile(file: File?) {
        if (file == null) {
            uploadResult.value = Result("-1", "图片读取失败", null)
            return
        }
        val client = DeviceRepository.getService()
        val urlRef = Ref.ObjectRef<String?>()
        val listener = UploadResultObserver(this)
        client.applySchedulers(
            client.service.uploadFile(AVATAR_FILE_TYPE, client.createFilePart("file", file))
                .flatMap(AvatarSaveMapper<FileInfo, String>(client, urlRef))
        ).doOnSubscribe(SubscribeListener(listener))
            .subscribe(UrlInjectingObserver(urlRef, listener, listener), ErrorHandler(listener), CompleteRunnable(listener))
    }

    /** Logs the account off: /xyx/logoff, the reply in [logoffResult]. */
    fun logoff() {
        val client = DeviceRepository.getService()
        val listener = LogoffResultObserver(this)
        client.applySchedulers(client.service.logoff(client.body(GsonUtils.toJson(emptyMap<String, Any>()))))
            .doOnSubscribe(SubscribeListener(listener))
            .subscribe(LoginRedirectListener(listener), ErrorHandler(listener), CompleteRunnable(listener))
    }

    /** Renames the user; [updateResult] gets the new name as data. */
    fun updateUserName(name: String) {
        val client = DeviceRepository.getService()
        val listener = TaggedResultObserver(this, name)
        client.applySchedulers(client.service.updateUserName(client.body(GsonUtils.toJson(mapOf("name" to name)))))
            .doOnSubscribe(SubscribeListener(listener))
            .subscribe(LoginRedirectListener(listener), ErrorHandler(listener), CompleteRunnable(listener))
    }

    companion object {
        /** The upload's type for a user's head portrait. */
        const val AVATAR_FILE_TYPE = 1
    }
}
