/*
 * RxJava subscription consumer that ignores the Disposable and tells the listener its request has
 * started.
 */
package app.net.callback

import com.renmevo.medicalkit.network.bean.Result
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * 请求订阅
 */
open class SubscribeListener<T : Result<*>>(private val listener: ResultListener<T>) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        forwardSubscribe()
    }

    /**
     * Subclasses can override this to change the start notification.
     */
    open fun forwardSubscribe() {
        listener.onSubscribe()
    }

}
