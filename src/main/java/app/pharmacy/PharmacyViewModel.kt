/*
 * Loads pharmacies around the stored location one page at a time and publishes each page's result,
 * together with a progress flag, as LiveData.
 */
package app.pharmacy

import app.api.DeviceRepository
import app.net.callback.ResultListener
import com.amap.api.location.AMapLocation
import com.renmevo.medicalkit.data.model.PharmacyInfo
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PharmacyViewModel : ViewModel() {

    val progressStatus: MutableLiveData<ProgressStatus> by lazy { MutableLiveData<ProgressStatus>() }

    /**
     * This is the next page to request. loadPharmacies sends it and then increments it, so a fresh
     * load followed by two load-mores sends pages 1, 2 and 3.
     */
    var page = 1
    val pharmacyLiveData: MutableLiveData<Result<List<PharmacyInfo>>> by lazy { MutableLiveData<Result<List<PharmacyInfo>>>() }

    /**
     * If this is null, both coordinates are sent as the string "null", because toString is called
     * on a null Double.
     */
    var location: AMapLocation? = null

    fun loadPharmacies(isLoadMore: Boolean) {
        // A fresh load restarts from page 1, while load-more continues from the current counter.
        if (!isLoadMore) page = 1
        DeviceRepository.pharmacyList("500000", location?.longitude.toString(), location?.latitude.toString(), page++,
            object : ResultListener<Result<List<PharmacyInfo>>> {
                override fun onResult(result: Result<List<PharmacyInfo>>) {
                    progressStatus.setValue(ProgressStatus.HIDE)
                    pharmacyLiveData.setValue(result)
                }

                override fun onSubscribe() {
                    progressStatus.setValue(ProgressStatus.SHOW)
                }
            })
    }
}
