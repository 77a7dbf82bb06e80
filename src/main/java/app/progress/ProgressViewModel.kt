/*
 * Holds the state for ProgressObserver: progressStatus shows or hides progress, and addResult
 * keeps the latest string result. Both are created on first access.
 */
package app.progress

import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ProgressViewModel : ViewModel(){
    val progressStatus by lazy { MutableLiveData<ProgressStatus>() }
    val addResult by lazy { MutableLiveData<Result<String>>() }

}
