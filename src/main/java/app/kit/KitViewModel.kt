package app.kit

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class KitViewModel : ViewModel() {

    val progressStatus: MutableLiveData<ProgressStatus> by lazy { MutableLiveData<ProgressStatus>() }
    val resultLiveData: MutableLiveData<Result<String>> = MutableLiveData<Result<String>>()

    /**
     * Progress is set to SHOW on subscribe and to HIDE before each result is handed on.
     */
    private val resultListener = object : ResultListener<Result<String>> {
        override fun onResult(result: Result<String>) {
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
    fun addMedical(img: java.io.File, name: String, barCode: String, specification: String, staleDatedTime: String,
                   consumerMacId: String) {
        val params = hashMapOf<String, Any?>("name" to name, "barCode" to barCode, "specification" to specification,
            "staleDatedTime" to staleDatedTime, "consumerMacId" to consumerMacId)
        val client = app.api.DeviceRepository.getService()
        client.applySchedulers(client.service.uploadFile(1, client.createFilePart("file", img))
            .flatMap(app.api2.SaveImageMapper<com.renmevo.medicalkit.data.model.FileInfo, String>(client, params)))
            .doOnSubscribe(app.net.callback.SubscribeListener(resultListener))
            .subscribe(app.net.callback.LoginRedirectListener(resultListener), app.net.callback.ErrorHandler(resultListener),
                app.net.callback.CompleteRunnable(resultListener))
    }

    /** Adds a medicine whose picture is already uploaded (img is its address): drug/add. */
    fun addMedical(img: String?, name: String, barCode: String, specification: String, staleDatedTime: String,
                   consumerMacId: String) {
        val params = hashMapOf<String, Any?>("img" to img, "name" to name, "barCode" to barCode,
            "specification" to specification, "staleDatedTime" to staleDatedTime, "consumerMacId" to consumerMacId)
        val client = app.api.DeviceRepository.getService()
        client.applySchedulers(client.service.addDrug(client.body(com.blankj.utilcode.util.GsonUtils.toJson(params))))
            .doOnSubscribe(app.net.callback.SubscribeListener(resultListener))
            .subscribe(app.net.callback.LoginRedirectListener(resultListener), app.net.callback.ErrorHandler(resultListener),
                app.net.callback.CompleteRunnable(resultListener))
    }
}
