/*
 * Listener that publishes a kit delete result to MainViewModel.unbindResult; it overrides only
 * onResult, so no progress is shown.
 */
package app.main.dialog

import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result

class KitDeleteObserver(private val viewModel: MainViewModel) : ResultListener<Result<String?>> {
    override fun onResult(result: Result<String?>) {
        viewModel.unbindResult.value = result
    }
}
