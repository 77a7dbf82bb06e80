/*
 * Callback contract for one request. onResult must be implemented, while the subscribe and
 * completion hooks default to doing nothing, as do the Defaults helpers.
 */
package app.net.callback

import com.renmevo.medicalkit.network.bean.Result

interface ResultListener<in T : Result<*>> {
    /**
     * 订阅
     */
    fun onSubscribe() {}

    /**
     * 获取结果
     */
    fun onResult(result: T)

    /**
     * 请求完成
     */
    fun onComplete() {}

    /**
     * 默认方法
     */
    object Defaults {
        fun <T : Result<*>> onSubscribe(listener: ResultListener<T>) = Unit
        fun <T : Result<*>> onComplete(listener: ResultListener<T>) = Unit
    }
}
