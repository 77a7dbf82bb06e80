package app.kit.info

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

/**
 * Holds the progress and result LiveData that KitInfoObserver fills.
 */
class KitInfoState : ViewModel() {
    val progress = MutableLiveData<ProgressStatus>()
    val result = MutableLiveData<Result<String?>>()
}
