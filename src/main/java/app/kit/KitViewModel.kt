/*
 * Sends add-medicine requests through the client from DeviceRepository and exposes their progress
 * and result as LiveData for a screen to observe. Both addMedical overloads build a parameter map,
 * pass the request through applySchedulers, and then hand the one shared resultListener to
 * SubscribeListener, LoginRedirectListener, ErrorHandler and CompleteRunnable. That listener sets
 * progressStatus to SHOW when a request subscribes. When a result arrives, it sets HIDE and puts
 * the result in resultLiveData.
 */
package app.kit

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.api.DeviceRepository
import app.api2.SaveImageMapper
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.data.model.FileInfo
import java.io.File

class KitViewModel : ViewModel() {

    /**
     * Created lazily on first access. It is written only by resultListener.
     */
    val progressStatus: MutableLiveData<ProgressStatus> by lazy { MutableLiveData<ProgressStatus>() }
    val resultLiveData: MutableLiveData<Result<String>> = MutableLiveData<Result<String>>()

    /**
     * One listener serves every request of this model, so overlapping calls write to the same
     * LiveData and the last value set is what observers keep.
     */
    private val resultListener = object : ResultListener<Result<String>> {
        override fun onResult(result: Result<String>) {
            // Assigning value rather than posting requires this callback to run on the main
            // thread.
            progressStatus.value = ProgressStatus.HIDE
            resultLiveData.value = result
        }

        override fun onSubscribe() {
            progressStatus.value = ProgressStatus.SHOW
        }
    }

    /**
     * Adds a medicine with a new picture: uploads the file (file/add), then SaveImageMapper adds the medicine
     * (drug/add) with the uploaded file's address as img. Progress and result as for every request of this model.
     */
    fun addMedical(img: File, name: String, barCode: String, specification: String, staleDatedTime: String,
                   consumerMacId: String) {
        // img is left out here, because the upload step supplies it to SaveImageMapper.
        val params = hashMapOf<String, Any?>("name" to name, "barCode" to barCode, "specification" to specification,
            "staleDatedTime" to staleDatedTime, "consumerMacId" to consumerMacId)
        val client = DeviceRepository.getService()
        // flatMap starts the drug add only after uploadFile emits, so a failed upload never
        // reaches the add and goes to ErrorHandler instead.
        client.applySchedulers(client.service.uploadFile(1, client.createFilePart("file", img))
            .flatMap(SaveImageMapper<FileInfo, String>(client, params)))
            .doOnSubscribe(SubscribeListener(resultListener))
            .subscribe(LoginRedirectListener(resultListener), ErrorHandler(resultListener),
                CompleteRunnable(resultListener))
    }

    /** Adds a medicine whose picture is already uploaded (img is its address): drug/add. */
    fun addMedical(img: String?, name: String, barCode: String, specification: String, staleDatedTime: String,
                   consumerMacId: String) {
        // The map is turned into JSON by GsonUtils and sent as the request body.
        val params = hashMapOf<String, Any?>("img" to img, "name" to name, "barCode" to barCode,
            "specification" to specification, "staleDatedTime" to staleDatedTime, "consumerMacId" to consumerMacId)
        val client = DeviceRepository.getService()
        client.applySchedulers(client.service.addDrug(client.body(GsonUtils.toJson(params))))
            .doOnSubscribe(SubscribeListener(resultListener))
            .subscribe(LoginRedirectListener(resultListener), ErrorHandler(resultListener),
                CompleteRunnable(resultListener))
    }
}
