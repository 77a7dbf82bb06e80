/*
 * RxJava completion action that tells the wrapped result listener its request has finished.
 */
package app.net.callback

import com.renmevo.medicalkit.network.bean.Result
import io.reactivex.rxjava3.functions.Action

/**
 * 请求完成
 */
open class CompleteRunnable<T>(private val listener: ResultListener<Result<T>>) : Action {
    override fun run() {
        listener.onComplete()
    }
}
