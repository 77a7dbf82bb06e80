/*
 * Holds the paging cursor and request target for one plan's projects. It relays repository results
 * to the fragment through two LiveData fields, and postValue lets the callbacks deliver from any
 * thread.
 */
package app.plan.project.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.PlanDetailsList
import com.renmevo.medicalkit.network.bean.Result

class PlanProjectViewModel : ViewModel() {

    val projectsLiveData = MutableLiveData<Result<MutableList<PlanDetailsList>>>()
    val stateLiveData = MutableLiveData<Pair<Result<String>, Int>>()

    var consumerProjectId = ""
    var pageNumber = 1

    fun loadProjects(loadMore: Boolean) {

        if (!loadMore) pageNumber = 1
        // Requests the current page and advances the cursor in the same step. A non-200 result
        // steps it back, so if page 1 fails, pageNumber returns to 1 and the next load asks for
        // page 1 again.
        DeviceRepository.getProjects(
            consumerProjectId,
            pageNumber++,
            object : ResultListener<Result<MutableList<PlanDetailsList>>> {
                override fun onResult(result: Result<MutableList<PlanDetailsList>>) {
                    if ("200" != result.code) pageNumber--
                    projectsLiveData.postValue(result)
                }
            }
        )
    }

    /**
     * 2完成 1关闭
     */
    fun changeState(id: String?, state: Int) {
        DeviceRepository.changeState(
            id,
            state,
            object : ResultListener<Result<String>> {
                override fun onResult(result: Result<String>) {
                    // The requested state is paired with the result so the observer can write it
                    // into the selected row.
                    stateLiveData.postValue(Pair(result, state))
                }
            }
        )
    }
}
