/*
 * Holds app-wide LiveData for the kit list, per-user plan lists and several connection flags, and
 * fills the lists from paged network queries. The first observeKitList or getPlanLiveData call
 * creates the LiveData and starts a request. That request's callback later writes into whatever
 * instance the field or cache holds at that moment. notifyRefresh fires a one-shot event that
 * RefreshObserver turns into a kit-list reload.
 */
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
import com.blankj.utilcode.util.GsonUtils
import java.util.concurrent.atomic.AtomicBoolean
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 维护套件列表数据。
 */
object KitRepository {

    /**
     * After this, the next observeKitList or getPlanLiveData call builds new LiveData and queries
     * again. A request still in flight whose entry is gone has its result discarded, because the
     * callbacks write through a null-safe lookup.
     */
    fun clearCache() {
        kitListLiveData = null
        planListCache.clear()
    }

    val wifiFlag = MutableLiveData<Boolean>()
    val bindFlag = MutableLiveData<Boolean>()
    val connectedFlag = MutableLiveData<Boolean>()
    val refreshFlag = SingleEventLiveData()

    /**
     * postValue lets this run on any thread; observers receive the value on the main thread.
     */
    fun notifyConnected() {
        connectedFlag.postValue(true)
    }

    fun notifyRefresh() {
        refreshFlag.postSingleEvent(true)
    }

    /**
     * Delivers each set or post at most once across all observers added through observe. Every
     * write raises the flag, and a wrapper forwards the value only if it can switch the flag from
     * true back to false. An observer added after delivery is therefore not handed the stored
     * value again.
     */
    class SingleEventLiveData : MutableLiveData<Boolean>() {
        private val consumed = AtomicBoolean(false)
        override fun observe(owner: LifecycleOwner, observer: Observer<in Boolean>) {
            super.observe(owner, Observer<Boolean> {
                if (consumed.compareAndSet(true, false)) {
                    observer.onChanged(it)
                }
            })
        }

        override fun setValue(value: Boolean) {
            consumed.set(true)
            super.setValue(value)
        }

        override fun postValue(value: Boolean) {
            consumed.set(true)
            super.postValue(value)
        }

        fun postSingleEvent(value: Boolean) {
            consumed.set(true)
            super.postValue(value)
        }
    }

    /**
     * Keyed by user id; each entry is filled by a PlanListCallback for the same id.
     */
    private val planListCache = mutableMapOf<String, MutableLiveData<Result<ContentList<PlanInfo>>>>()

    /**
     * Re-queries every user id already cached, and each result lands in its existing LiveData.
     */
    fun refreshPlanLists(id: String? = null) {
        for (key in planListCache.keys) {
            loadPlanList(key)
        }
    }

    /**
     * The entry is stored before loading starts so the callback finds it; a repeated id returns
     * the cached LiveData without a new request.
     */
    fun getPlanLiveData(id: String): MutableLiveData<Result<ContentList<PlanInfo>>> {
        var queryPlanListLiveData = planListCache[id]
        if (queryPlanListLiveData == null) {
            queryPlanListLiveData = MutableLiveData()
            planListCache[id] = queryPlanListLiveData
            loadPlanList(id)
        }
        return queryPlanListLiveData
    }

    private var kitListLiveData: MutableLiveData<Result<ContentList<KitInfo>>>? = null
    /**
     * Every call registers both the caller's observer and RefreshObserver; the LiveData and its
     * first load are created only when none exists.
     */
    fun observeKitList(
        owner: LifecycleOwner,
        observer: Observer<Result<ContentList<KitInfo>>>
    ) {
        if (kitListLiveData == null) {
            val queryKitListLiveData = MutableLiveData<Result<ContentList<KitInfo>>>()
            loadKitList()
            kitListLiveData = queryKitListLiveData
        }
        kitListLiveData!!.observe(owner, observer)
        refreshFlag.observe(owner, RefreshObserver)
    }

    private class KitListCallback : ResultListener<Result<ContentList<KitInfo>>> {
        override fun onResult(data: Result<ContentList<KitInfo>>) {
            kitListLiveData?.value = data
        }
    }

    private class PlanListCallback(private val userId: String) :
        ResultListener<Result<ContentList<PlanInfo>>> {
        override fun onResult(data: Result<ContentList<PlanInfo>>) {
            planListCache[userId]?.value = data
        }
    }

    private fun loadKitList() {
        val callback = KitListCallback()
        // Asks for the first page of up to 100 kits for the logged-in user; the same callback goes
        // to the subscribe, next, error and complete wrappers.
        val body = hashMapOf(
            "page" to 1,
            "size" to 100,
            "platUserId" to UserSession.getUserId()
        )
        val client = DeviceRepository.getService()
        client.applySchedulers(client.service.queryKitPage(client.body(GsonUtils.toJson(body))))
            .doOnSubscribe(SubscribeListener(callback))
            .subscribe(
                LoginRedirectListener(callback),
                ErrorHandler(callback),
                CompleteRunnable(callback)
            )
    }

    fun loadPlanList(userId: String) {
        val callback = PlanListCallback(userId)
        val client = DeviceRepository.getService()
        val body = hashMapOf(
            "page" to 1,
            "size" to 100,
            "platUserId" to userId
        )
        client.applySchedulers(client.service.queryProjectPage(client.body(GsonUtils.toJson(body))))
            .doOnSubscribe(SubscribeListener(callback))
            .subscribe(
                LoginRedirectListener(callback),
                ErrorHandler(callback),
                CompleteRunnable(callback)
            )
    }

    private object RefreshObserver : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            // Only a true event reloads, and the result replaces the current kit list value.
            if (value) loadKitList()
        }

    }
}
