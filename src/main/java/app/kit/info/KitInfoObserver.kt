/*
 * Forwards a network request's lifecycle into a KitInfoState: subscribing shows progress, and the
 * result hides progress before the result itself is published.
 */
package app.kit.info

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

class KitInfoObserver(private val state: KitInfoState) : ResultListener<Result<String?>> {
    override fun onResult(result: Result<String?>) {
        // Progress is set before result, so on the main thread progress observers are told first
        // and the spinner is gone when result observers run.
        state.progress.value = ProgressStatus.HIDE
        state.result.value = result
    }

    override fun onSubscribe() {
        state.progress.value = ProgressStatus.SHOW
    }
}
