/*
 * Whoever observes bindResult receives this reply as it is, with nothing marking which request it
 * answers.
 */
package app.main.dialog

import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result

/**
 * Forwards results into bindResult and leaves progress unchanged.
 */
class MedicalDeleteObserver(private val viewModel: MainViewModel) : ResultListener<Result<String?>> {
    override fun onResult(result: Result<String?>) {
        viewModel.bindResult.value = result
    }
}
