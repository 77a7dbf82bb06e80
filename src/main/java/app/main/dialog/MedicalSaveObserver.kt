package app.main.dialog

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.network.bean.Result

class MedicalSaveObserver(private val viewModel: MainViewModel, private val medicalId: String) :
    ResultListener<Result<MedicalInfo?>> {
    override fun onResult(t: Result<MedicalInfo?>) {
        // Keeps the scanned code: a null data becomes MedicalInfo(medicalId), and returned data is
        // copied with that bar code.
        val medicalInfo = t.data?.copy(barCode = medicalId) ?: MedicalInfo(medicalId)
        viewModel.medicalResult.value = t.copy(data = medicalInfo)
    }
}
