package app.kit.wifi

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.network.bean.Result

/**
 * Passes the mac lookup result to presenter.kitInfoResult.
 */
class KitInfoResultObserver(private val presenter: DeployViewModel) : ResultListener<Result<KitInfo>> {

    override fun onResult(result: Result<KitInfo>) {
        presenter.kitInfoResult.value = result
    }
}
