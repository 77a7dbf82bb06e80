/*
 * Forwards each version-check result it receives into the view model's resultLiveData, so
 * observers of that LiveData see it.
 */
package app.feature.me

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.VersionInfo
import com.renmevo.medicalkit.network.bean.Result

class VersionObserver(private val viewModel: VersionViewModel)
    : ResultListener<Result<VersionInfo>> {
    override fun onResult(result: Result<VersionInfo>) {
        viewModel.resultLiveData.value = result
    }
}
