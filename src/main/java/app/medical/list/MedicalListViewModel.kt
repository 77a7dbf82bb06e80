/*
 * Tracks the paging position for one list and forwards each result to resultLiveData, where the
 * fragment observes it.
 */
package app.medical.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ContentList
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.network.bean.Result

class MedicalListViewModel : ViewModel() {
    var consumerId: String? = null
    var staleDatedType: String? = null
    val resultLiveData = MutableLiveData<Result<ContentList<MedicalInfo>>>()
    /**
     * Number of the next page to request, starting at 1.
     */
    var page = 1

    fun requestPage(loadMore: Boolean) {
        if (!loadMore) page = 1
        // The current page is sent and then advanced, with ten items per page. For example, page 1
        // is sent and page becomes 2, and a failed result steps it back to 1.
        DeviceRepository.queryDrugByPage(consumerId, staleDatedType, page++, 10,
            object : ResultListener<Result<ContentList<MedicalInfo>>> {
                override fun onResult(result: Result<ContentList<MedicalInfo>>) {
                    // step back so the failed page is requested again
                    if ("200" != result.code) page--
                    resultLiveData.value = result
                }
            })
    }

}
