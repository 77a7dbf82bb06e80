/*
 * Shared state for the main screen: LiveData for people, plans, scanned drugs and bind or unbind
 * outcomes, plus selection and location flags. Each load method turns a map into a JSON body and
 * sends it through DeviceRepository's client with applySchedulers. One ResultListener is wired
 * into the subscribe, success, error and completion callbacks through the app.net.callback
 * adapters. The listeners only assign the response to the matching LiveData, so screens observe
 * those fields rather than the calls.
 */
package app.main.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.ResultListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.data.model.PersonInfo
import com.renmevo.medicalkit.data.model.PlanCurrentInfo
import com.renmevo.medicalkit.network.bean.Result

class MainViewModel : ViewModel() {
    val persons = MutableLiveData<Result<List<PersonInfo>?>>()

    // The plans are requested on first access.
    val planList: MutableLiveData<Result<List<PlanCurrentInfo>?>> by lazy {
        val liveData = MutableLiveData<Result<List<PlanCurrentInfo>?>>()
        loadPlans()
        liveData
    }
    val medicalResult = MutableLiveData<Result<MedicalInfo?>>()
    val bindResult = MutableLiveData<Result<String?>>()
    /**
     * These two fields are written by listeners outside this class; for example, KitDeleteObserver
     * sets unbindResult.
     */
    val unbindResult = MutableLiveData<Result<String?>>()

    /**
     * No method in this class writes these fields; they are set and read from outside.
     */
    val selectedMedical = MutableLiveData<MedicalInfo>()
    val selectedKit = MutableLiveData<KitInfo>()
    val locationPermission = MutableLiveData<Boolean>()
    val locationRefresh = MutableLiveData<Boolean>()
    val refreshEnabled = MutableLiveData<Boolean>()

    /**
     * Sends an empty JSON object as the body, and the reply replaces planList's value, so calling
     * this again refreshes the same LiveData.
     */
    fun loadPlans() {
        val updatePlanList = object : ResultListener<Result<List<PlanCurrentInfo>?>> {
            override fun onResult(result: Result<List<PlanCurrentInfo>?>) {
                planList.value = result
            }
        }
        val map = HashMap<String, Any>()
        val client = DeviceRepository.getService()
        client.applySchedulers(client.service.queryPhysicalTruth(client.body(GsonUtils.toJson(map))))
            .doOnSubscribe(SubscribeListener(updatePlanList))
            .subscribe(
                LoginRedirectListener(updatePlanList),
                ErrorHandler(updatePlanList),
                CompleteRunnable(updatePlanList)
            )
    }

    /**
     * Requests the attention list with the body {"type":2} and puts the reply into persons; its
     * listener overrides only onResult, so no progress is reported.
     */
    fun loadPersons() {
        val updatePersonList = object : ResultListener<Result<List<PersonInfo>?>> {
            override fun onResult(result: Result<List<PersonInfo>?>) {
                persons.value = result
            }
        }
        val client = DeviceRepository.getService()
        val map = hashMapOf("type" to 2)
        client.applySchedulers(client.service.queryAttentionList(client.body(GsonUtils.toJson(map))))
            .doOnSubscribe(SubscribeListener(updatePersonList))
            .subscribe(
                LoginRedirectListener(updatePersonList),
                ErrorHandler(updatePersonList),
                CompleteRunnable(updatePersonList)
            )
    }

    /**
     * Looks a scanned code up (drug/by/barCode). BarCodeResultObserver puts the answer, carrying the scanned code as
     * its barCode, into medicalResult.
     */
    fun queryBarCode(code: String) {
        val observer = BarCodeResultObserver(this, code)
        // A scanned code "123" is sent as {"barCode":"123"}.
        val map = hashMapOf("barCode" to code)
        val client = DeviceRepository.getService()
        client.applySchedulers(client.service.queryDrugByBarCode(client.body(GsonUtils.toJson(map))))
            .doOnSubscribe(SubscribeListener(observer))
            .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteRunnable(observer))
    }
}
