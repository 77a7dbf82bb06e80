/*
 * Stores each kit lookup result in the deploy view model's kitInfoResult. Because it uses
 * setValue, it must be called on the main thread.
 */
package app.kit.wifi

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.network.bean.Result

/**
 * Passes the mac lookup result to viewModel.kitInfoResult.
 */
class KitInfoResultObserver(private val viewModel: DeployViewModel) : ResultListener<Result<KitInfo>> {

    override fun onResult(result: Result<KitInfo>) {
        viewModel.kitInfoResult.value = result
    }
}
