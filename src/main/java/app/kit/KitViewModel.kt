package app.kit

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import k.q.b0
import k.q.t

class KitViewModel : b0() {

    val progressStatus: t<ProgressStatus> by lazy { t<ProgressStatus>() }
    val resultLiveData: t<Result<String>> = t<Result<String>>()

    /**
     * Progress is set to SHOW on subscribe and to HIDE before each result is handed on.
     */
    private val resultListener = object : ResultListener<Result<String>> {
        override fun onResult(result: Result<String>) {
            progressStatus.j(ProgressStatus.HIDE)
            resultLiveData.j(result)
        }

        override fun onSubscribe() {
            progressStatus.j(ProgressStatus.SHOW)
        }
    }
}
