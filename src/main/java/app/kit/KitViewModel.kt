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
}
