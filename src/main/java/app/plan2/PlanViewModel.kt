package app.plan2

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import k.q.b0
import k.q.t

class PlanViewModel : b0() {

    val progressStatus: t<ProgressStatus> by lazy { t<ProgressStatus>() }

    val resultLiveData: t<Result<String>> by lazy { t<Result<String>>() }

    /**
     * Filled by PlanResultObserver, which keeps a second request's results apart from
     * resultLiveData.
     */
    val secondResultLiveData: t<Result<String>> by lazy { t<Result<String>>() }

    /**
     * Shows progress on subscribe and hides it before each result is handed on.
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
