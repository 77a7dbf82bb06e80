/*
 * Listener for one request that sets SHOW when the request is subscribed, then HIDE and the reply
 * into uploadResult. It writes the same progress field that LogoffResultObserver uses.
 */
package app.ui.report

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

class UploadResultObserver(val viewModel: ReportViewModel) : ResultListener<Result<String>> {

    /**
     * HIDE is set before the result goes to uploadResult, so progress is cleared first.
     */
    override fun onResult(result: Result<String>) {
        viewModel.progress.setValue(ProgressStatus.HIDE)
        viewModel.uploadResult.setValue(result)
    }

    override fun onSubscribe() {
        viewModel.progress.setValue(ProgressStatus.SHOW)
    }
}
