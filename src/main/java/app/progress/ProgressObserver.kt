package app.progress

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

class ProgressObserver(private val owner: ProgressViewModel) : ResultListener<Result<String>>{
    override fun onResult(result: Result<String>) {
        // HIDE is set before addResult, mirroring the SHOW set in onSubscribe.
        owner.progressStatus.j(ProgressStatus.HIDE)
        owner.addResult.j(result)
    }

    override fun onSubscribe() {
        owner.progressStatus.j(ProgressStatus.SHOW)
    }
}
