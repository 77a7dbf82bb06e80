/*
 * View model holding progress and result LiveData for kit actions, plus one listener that requests
 * such as DeviceRepository.deleteKit report into.
 */
package app.kit.info

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

class KitInfoViewModel : ViewModel() {
    val progress = MutableLiveData<ProgressStatus>()
    val result = MutableLiveData<Result<String?>>()

    /**
     * Built once with the view model, so every request given this observer writes the same
     * progress and result fields.
     */
    val observer = object : ResultListener<Result<String?>> {
        override fun onSubscribe() {
            progress.value = ProgressStatus.SHOW
        }

        override fun onResult(t: Result<String?>) {
            progress.value = ProgressStatus.HIDE
            result.value = t
        }
    }
}
