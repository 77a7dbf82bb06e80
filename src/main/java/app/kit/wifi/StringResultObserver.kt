package app.kit.wifi

import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result

/**
 * Forwards string results to presenter.stringResult.
 */
class StringResultObserver(private val presenter: DeployViewModel) : ResultListener<Result<String>> {

    override fun onResult(result: Result<String>) {
        presenter.stringResult.value = result
    }

}
