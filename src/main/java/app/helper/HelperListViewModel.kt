/*
 * The first read of helpers creates the LiveData and starts one helper-list query with the fixed
 * arguments 1 and 100. Later reads reuse that LiveData and send no new query.
 */
package app.helper

import app.api.DeviceRepository
import com.renmevo.medicalkit.data.model.ContentList
import com.renmevo.medicalkit.data.model.HelperInfo
import com.renmevo.medicalkit.network.bean.Result
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HelperListViewModel : ViewModel() {
    val helpers by lazy {
        MutableLiveData<Result<ContentList<HelperInfo>>>().apply {
            DeviceRepository.queryHelperList(1, 100, HelperObserver(this@HelperListViewModel))
        }
    }
}
