/*
 * Sends device, family, member, plan, helper, drug and pharmacy requests through one lazily built
 * ApiClient. Each method packs its arguments into a map and serializes it with GsonUtils into a
 * JSON request body. It then calls the matching ApiService method, runs the call through
 * applySchedulers and subscribes the caller's ResultListener wrapped in LoginRedirectListener,
 * ErrorHandler and CompleteRunnable. deleteKit does this inline and calls onSubscribe directly.
 * Every other request method goes through the private request helper, which passes a
 * SubscribeListener instead. Each returns the Disposable, so cancelling is up to the caller.
 */
package app.api

import app.api2.ApiClient
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.ResultListener
import app.net.callback.SubscribeListener
import app.api2.ApiService
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.data.model.ContentList
import com.renmevo.medicalkit.data.model.FamilyList
import com.renmevo.medicalkit.data.model.HelperInfo
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.data.model.PharmacyInfo
import com.renmevo.medicalkit.data.model.PlanDetailsList
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.RequestBody
import com.renmevo.medicalkit.network.bean.Result

/**
 * 设备相关 API 仓库（单例 object）。
 * <p>
 * 封装设备删除请求，以及各页面的列表、家庭、计划请求。
 */
object DeviceRepository {
    /** 懒加载的 [ApiClient] 实例（线程安全） */
    private val client by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ApiClient() }

    /**
     * 删除设备。
     *
     * @param id 设备绑定/设备 ID
     * @param observer 结果监听器
     * @return RxJava Disposable（可取消订阅）
     */
    fun deleteKit(id: String, observer: ResultListener<Result<String>>): Disposable {
        // Every call reuses the one lazily built ApiClient.
        client.run {
            // The map holds only the id key, so the body is a one-field JSON object.
            val map = HashMap<String, Any?>()
            map["id"] = id
            // Subscribing here starts the request at once; the listener's onSubscribe runs as the
            // subscription begins, and the result, error and completion each reach it through
            // their own wrapper.
            return applySchedulers(
                service.deleteKit(
                    body(
                        GsonUtils.toJson(map)
                    )
                )
            ).doOnSubscribe { observer.onSubscribe() }
                .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteRunnable(observer))
        }
    }

    /**
     * 获取内部的 [ApiClient] 实例。
     */
    fun getService(): ApiClient {
        // Returns the shared client itself, not a new one; ReportViewModel builds its upload,
        // logoff and rename chains on it.
        return client
    }

    /** Sends params as the JSON body of one ApiService call, the way [deleteKit] does. */
    private fun <T> request(
        params: Map<String, Any?>,
        listener: ResultListener<Result<T>>,
        call: ApiService.(RequestBody) -> Observable<out Result<T>>
    ): Disposable = client.run {
        // call is an ApiService extension, so each caller's lambda names the service method
        // directly, and the out projection lets a method whose Observable carries a subtype of
        // Result<T> fit here.
        applySchedulers(service.call(body(GsonUtils.toJson(params))))
            .doOnSubscribe(SubscribeListener(listener))
            .subscribe(LoginRedirectListener(listener), ErrorHandler(listener), CompleteRunnable(listener))
    }

    /**
     * With no arguments the body is the JSON of an empty map, {}, so these family endpoints still
     * get a JSON body.
     */
    fun queryFamily(listener: ResultListener<Result<FamilyList>>) = request(emptyMap(), listener) { queryFamily(it) }

    fun addFamily(listener: ResultListener<Result<String>>) = request(emptyMap(), listener) { addFamily(it) }

    fun dissolveFamily(listener: ResultListener<Result<String>>) = request(emptyMap(), listener) { dissolveFamily(it) }

    fun quitFamily(listener: ResultListener<Result<String>>) = request(emptyMap(), listener) { quitFamily(it) }

    /**
     * Member calls send the member id, plus type or state where given, as the only body keys.
     */
    fun deleteMember(id: String, listener: ResultListener<Result<String>>) =
        request(mapOf("id" to id), listener) { deleteMember(it) }

    fun concernMember(id: String, type: String, listener: ResultListener<Result<String>>) =
        request(mapOf("id" to id, "type" to type), listener) { concernMember(it) }

    fun unfollowMember(id: String, type: String, listener: ResultListener<Result<String>>) =
        request(mapOf("id" to id, "type" to type), listener) { unfollowMember(it) }

    /**
     * Both share flags travel in one body, so changing one still sends the caller's value for the
     * other.
     */
    fun updateShareState(shareMacState: String, shareProjectState: String, listener: ResultListener<Result<String>>) =
        request(mapOf("shareMacState" to shareMacState, "shareProjectState" to shareProjectState), listener) {
            updateShareState(it)
        }

    fun updateMemberState(id: String, state: String, listener: ResultListener<Result<String>>) =
        request(mapOf("id" to id, "state" to state), listener) { updateMemberState(it) }

    /**
     * The suppressed warning covers the unchecked cast below; page is sent as given while size is
     * fixed at 10.
     */
    @Suppress("UNCHECKED_CAST")
    fun getProjects(consumerProjectId: String, page: Int, listener: ResultListener<Result<MutableList<PlanDetailsList>>>) =
        request(mapOf("consumerProjectId" to consumerProjectId, "page" to page, "size" to 10), listener) {
            queryPhysicalTruthPage(it) as Observable<Result<MutableList<PlanDetailsList>>>
        }

    /** @param state 2 taken, 1 closed */
    fun changeState(id: String?, state: Int, listener: ResultListener<Result<String>>) =
        request(mapOf("id" to id, "state" to state), listener) { updatePhysicalTruthState(it) }

    /**
     * Unlike getProjects and pharmacyList, the caller picks the page size here.
     */
    fun queryHelperList(page: Int, size: Int, listener: ResultListener<Result<ContentList<HelperInfo>>>) =
        request(mapOf("page" to page, "size" to size), listener) { queryHelperPage(it) }

    /** @param staleDatedType null all, "99" expired, "1"/"2"/"3" within one, three or six months */
    fun queryDrugByPage(
        consumerId: String?, staleDatedType: String?, page: Int, size: Int,
        listener: ResultListener<Result<ContentList<MedicalInfo>>>
    ) = request(
        mapOf("consumerId" to consumerId, "staleDatedType" to staleDatedType, "page" to page, "size" to size), listener
    ) { queryDrugPage(it) }

    /**
     * Distance and coordinates are passed as strings without parsing; e.g. page 2 sends size 10
     * with them.
     */
    fun pharmacyList(
        distance: String, longitude: String, latitude: String, page: Int,
        listener: ResultListener<Result<List<PharmacyInfo>>>
    ) = request(
        mapOf("distance" to distance, "longitude" to longitude, "latitude" to latitude, "page" to page, "size" to 10),
        listener
    ) { queryPharmacy(it) }

    /**
     * Sends the same seven keys as changePlan minus id, to addProject; end and macId may be null.
     */
    fun addPlan(
        macId: String?, name: String, fall: Int, start: String, end: String?, takeList: List<String>,
        longTime: Boolean, resultListener: ResultListener<Result<String>>
    ) = request(
        mapOf("macId" to macId, "name" to name, "fall" to fall, "start" to start, "end" to end,
            "takeList" to takeList, "longTime" to longTime), resultListener
    ) { addProject(it) }

    /** @param fall 1 reminder on, 2 off */
    fun changePlan(
        id: String?, macId: String?, name: String, fall: Int, start: String, end: String?, takeList: List<String>,
        longTime: Boolean, resultListener: ResultListener<Result<String>>
    ) = request(
        mapOf("id" to id, "macId" to macId, "name" to name, "fall" to fall, "start" to start, "end" to end,
            "takeList" to takeList, "longTime" to longTime), resultListener
    ) { updateProject(it) }
}
