package app.net.callback

import com.renmevo.medicalkit.network.bean.Result
import l.a.a.e.a

/**
 * 请求完成
 */
open class CompleteRunnable<T>(private val listener: ResultListener<Result<T>>) : a {
    /**
     * Forwards only completion to the listener; no result is delivered here.
     */
    override fun run() {
        listener.onComplete()
    }
}
