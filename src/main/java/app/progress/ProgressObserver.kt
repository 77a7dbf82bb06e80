/*
 * Reports one request to a ProgressViewModel. onSubscribe shows progress, and onResult hides it
 * before it publishes the result, so observers see HIDE before the new addResult.
 */
package app.progress

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

class ProgressObserver(private val owner: ProgressViewModel) : ResultListener<Result<String>>{
    override fun onResult(result: Result<String>) {
        owner.progressStatus.setValue(ProgressStatus.HIDE)
        owner.addResult.setValue(result)
    }

    override fun onSubscribe() {
        owner.progressStatus.setValue(ProgressStatus.SHOW)
    }
}
