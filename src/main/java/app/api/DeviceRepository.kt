package app.api

import app.api2.ApiClient
import app.net.callback.CompleteObserver
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result
import e.f.a.a.e_2

/**
 * 设备相关 API 仓库（单例 object）。
 * <p>
 * 封装设备删除请求。
 */
object DeviceRepository {
    /** 懒加载的 [ApiClient] 实例（线程安全） */
    private val serviceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ApiClient() }

    /**
     * 删除设备。
     *
     * @param id 设备绑定/设备 ID
     * @param observer 结果监听器
     * @return RxJava Disposable（可取消订阅）
     */
    fun requestDevice(id: String, observer: ResultListener<Result<String>>): l.a.a.c.b {
        // Every call reuses the single ApiClient built by serviceLazy.
        serviceLazy.run {
            val map = HashMap<String, Any?>()
            map["id"] = id
            // The request body is just {"id": id}. The same observer is wrapped for success, error
            // and completion, and its onSubscribe is called when subscription starts.
            return schedulerMain(
                service.deleteKit(
                    createRequestBody(
                        e_2.c(map)
                    )
                )
            ).doOnSubscribe { observer.onSubscribe() }
                .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteObserver(observer))
        }
    }

    /**
     * 获取内部的 [ApiClient] 实例。
     */
    fun getService(): ApiClient {
        return serviceLazy
    }
}
