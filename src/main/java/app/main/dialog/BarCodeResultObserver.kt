/*
 * Publishes the reply for a scanned bar code to MainViewModel.medicalResult, with data never null,
 * so observers always have the scanned code.
 */
package app.main.dialog

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.network.bean.Result

class BarCodeResultObserver(private val viewModel: MainViewModel, private val barCode: String) :
    ResultListener<Result<MedicalInfo?>> {
    override fun onResult(result: Result<MedicalInfo?>) {
        // Keeps the scanned code: a null data becomes MedicalInfo(barCode), and returned data is
        // copied with that bar code.
        val medicalInfo = result.data?.copy(barCode = barCode) ?: MedicalInfo(barCode)
        // copy keeps the reply's other fields and replaces only data.
        viewModel.medicalResult.value = result.copy(data = medicalInfo)
    }
}
