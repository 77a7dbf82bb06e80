/*
 * Bridges a network result listener to DeployViewModel. Because it uses setValue, the listener
 * must fire on the main thread.
 */
package app.kit.wifi

import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result

/**
 * Forwards string results to viewModel.stringResult.
 */
class StringResultObserver(private val viewModel: DeployViewModel) : ResultListener<Result<String>> {

    override fun onResult(result: Result<String>) {
        viewModel.stringResult.value = result
    }

}
