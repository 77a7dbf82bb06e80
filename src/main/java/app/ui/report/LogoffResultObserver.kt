/*
 * Listener for one request that drives ReportViewModel's progress indicator and hands the finished
 * reply to logoffResult for whatever observes it.
 */
package app.ui.report

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

/**
 * Pairs SHOW on subscribe with HIDE on result, then hands the result to logoffResult.
 */
class LogoffResultObserver(val viewModel: ReportViewModel) : ResultListener<Result<String>> {

    override fun onSubscribe() {
        viewModel.progress.setValue(ProgressStatus.SHOW)
    }

    override fun onResult(result: Result<String>) {
        viewModel.progress.setValue(ProgressStatus.HIDE)
        viewModel.logoffResult.setValue(result)
    }
}
