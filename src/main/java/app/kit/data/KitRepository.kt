package app.kit.data

import app.api.DeviceRepository
import app.user.session.UserSession
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.ResultListener
import app.net.callback.SubscribeListener
import com.renmevo.medicalkit.data.model.ContentList
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.data.model.PlanInfo
import com.renmevo.medicalkit.network.bean.Result
import e.f.a.a.e_2
import java.util.concurrent.atomic.AtomicBoolean
import k.q.n_2
import k.q.t
import k.q.u

/**
 * 维护套件列表数据。
 */
object KitRepository {

    /**
     * After this, the next observeKitList or getPlanLiveData call creates a new holder and loads
     * from the server again.
     */
    fun clearCache() {
        kitListLiveData = null
        planListCache.clear()
    }

    val wifiFlag = t<Boolean>()
    val bindFlag = t<Boolean>()
    val connectedFlag = t<Boolean>()
    val refreshFlag = SingleEventLiveData()

    fun notifyConnected() {
        connectedFlag.k(true)
    }

    fun notifyRefresh() {
        refreshFlag.postSingleEvent(true)
    }

    /**
     * Each posted event reaches at most one observer, and only once: the first wrapper to clear
     * the flag delivers it. An observer added later gets no replay.
     */
    class SingleEventLiveData : t<Boolean>() {
        private val consumed = AtomicBoolean(false)
        override fun e(owner: n_2, observer: u<in Boolean>) {
            super.e(owner, u<Boolean> {
                if (consumed.compareAndSet(true, false)) {
                    observer.a(it)
                }
            })
        }

        override fun j(value: Boolean) {
            consumed.set(true)
            super.j(value)
        }

        override fun k(value: Boolean) {
            consumed.set(true)
            super.k(value)
        }

        fun postSingleEvent(value: Boolean) {
            consumed.set(true)
            super.k(value)
        }
    }

    private val planListCache = mutableMapOf<String, t<Result<ContentList<PlanInfo>>>>()

    /**
     * Reloads every user id already cached; the argument is not used.
     */
    fun refreshPlanLists(id: String? = null) {
        for (key in planListCache.keys) {
            loadPlanList(key)
        }
    }

    /**
     * One holder per user id. Only the first request for an id starts a load; later calls return
     * the cached holder as it is.
     */
    fun getPlanLiveData(id: String): t<Result<ContentList<PlanInfo>>> {
        var queryPlanListLiveData = planListCache[id]
        if (queryPlanListLiveData == null) {
            queryPlanListLiveData = t()
            planListCache[id] = queryPlanListLiveData
            loadPlanList(id)
        }
        return queryPlanListLiveData
    }

    private var kitListLiveData: t<Result<ContentList<KitInfo>>>? = null
    fun observeKitList(
        owner: n_2,
        kit: u<Result<ContentList<KitInfo>>>
    ) {
        // The list is loaded only when no holder exists yet; otherwise the new observer just gets
        // the current value.
        if (kitListLiveData == null) {
            val queryitListLiveData = t<Result<ContentList<KitInfo>>>()
            loadKitList()
            kitListLiveData = queryitListLiveData
        }
        kitListLiveData!!.e(owner, kit)
        // Every call adds another refresh observer for this owner.
        refreshFlag.e(owner, RefreshObserver)
    }

    private class KitListCallback : ResultListener<Result<ContentList<KitInfo>>> {
        override fun onResult(data: Result<ContentList<KitInfo>>) {
            kitListLiveData?.j(data)
        }
    }

    private class PlanListCallback(private val userId: String) :
        ResultListener<Result<ContentList<PlanInfo>>> {
        override fun onResult(data: Result<ContentList<PlanInfo>>) {
            // If the cache was cleared before the response arrived, the result is dropped.
            planListCache[userId]?.j(data)
        }
    }

    private fun loadKitList() {
        val callback = KitListCallback()
        // Only the first page of up to 100 kits is requested.
        val body = hashMapOf(
            "page" to 1,
            "size" to 100,
            "platUserId" to UserSession.getUserId()
        )
        val service = DeviceRepository.getService()
        service.schedulerMain(service.retrofit.queryKitPage(service.toRequestBody(e_2.c(body))))
            .c(SubscribeListener(callback))
            .j(
                LoginRedirectListener(callback),
                ErrorHandler(callback),
                CompleteRunnable(callback)
            )
    }

    fun loadPlanList(userId: String) {
        val callback = PlanListCallback(userId)
        val service = DeviceRepository.getService()
        val body = hashMapOf(
            "page" to 1,
            "size" to 100,
            "platUserId" to userId
        )
        service.schedulerMain(service.retrofit.queryProjectPage(service.toRequestBody(e_2.c(body))))
            .c(SubscribeListener(callback))
            .j(
                LoginRedirectListener(callback),
                ErrorHandler(callback),
                CompleteRunnable(callback)
            )
    }

    private object RefreshObserver : u<Boolean> {
        override fun a(it: Boolean) {
            if (it) loadKitList()
        }

    }
}
