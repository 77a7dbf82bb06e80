package app.ui.report

import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * All three report observers write the same progress field, so whichever request finishes first
 * sets HIDE while others may still be running.
 */
class ReportViewModel : ViewModel() {
    val progress = MutableLiveData<ProgressStatus>()
    val uploadResult: MutableLiveData<Result<String>> = MutableLiveData()
    val saveResult: MutableLiveData<Result<String>> = MutableLiveData()
    val updateResult: MutableLiveData<Result<String>> = MutableLiveData()
}
