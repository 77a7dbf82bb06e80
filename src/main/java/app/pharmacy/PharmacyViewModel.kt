package app.pharmacy

import app.api.DeviceRepository
import app.net.callback.ResultListener
import com.amap.api.location.AMapLocation
import com.renmevo.medicalkit.data.model.PharmacyInfo
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import k.q.b0
import k.q.t

class PharmacyViewModel : b0() {

    val progressStatus: t<ProgressStatus> by lazy { t<ProgressStatus>() }

    /**
     * Next page to request; the post-increment in loadPharmacies advances it when a request is
     * sent.
     */
    var page = 1
    val pharmacyLiveData: t<Result<List<PharmacyInfo>>> by lazy { t<Result<List<PharmacyInfo>>>() }

    var location: AMapLocation? = null

    fun loadPharmacies(isLoadMore: Boolean) {
        // A fresh load restarts at page 1.
        if (!isLoadMore) page = 1
        // Without a location, both coordinates are sent as the text "null".
        DeviceRepository.pharmacyList("500000", location?.longitude.toString(), location?.latitude.toString(), page++,
            object : ResultListener<Result<List<PharmacyInfo>>> {
                override fun onResult(result: Result<List<PharmacyInfo>>) {
                    progressStatus.j(ProgressStatus.HIDE)
                    pharmacyLiveData.j(result)
                }

                override fun onSubscribe() {
                    progressStatus.j(ProgressStatus.SHOW)
                }
            })
    }
}
