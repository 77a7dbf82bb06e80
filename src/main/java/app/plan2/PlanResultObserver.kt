package app.plan2

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

/**
 * Like the view model's own listener, but routes results to deleteResultLiveData instead.
 */
class PlanResultObserver(private val viewModel: PlanViewModel) : ResultListener<Result<String>> {
    override fun onResult(result: Result<String>) {
        viewModel.progressStatus.value = ProgressStatus.HIDE
        viewModel.deleteResultLiveData.value = result
    }

    override fun onSubscribe() {
        viewModel.progressStatus.value = ProgressStatus.SHOW
    }
}
