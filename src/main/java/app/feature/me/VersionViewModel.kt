package app.feature.me

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renmevo.medicalkit.data.model.VersionInfo
import com.renmevo.medicalkit.network.bean.Result

class VersionViewModel : ViewModel() {

    private val _resultLiveData = MutableLiveData<Result<VersionInfo>>()
    /**
     * Returns the mutable instance itself so that VersionObserver can write results into it.
     */
    val resultLiveData: MutableLiveData<Result<VersionInfo>> get() = _resultLiveData

}
