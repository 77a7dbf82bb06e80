/*
 * Writes each result into the given StringResultViewModel's resultLiveData, so that view model's
 * observers receive it.
 */
package app.friend

import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result

class StringResultObserver(private val viewModel: StringResultViewModel) : ResultListener<Result<String>> {
    override fun onResult(result: Result<String>) {
        viewModel.resultLiveData.value = result
    }
}
