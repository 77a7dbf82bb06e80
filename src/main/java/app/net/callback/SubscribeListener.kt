package app.net.callback

import com.renmevo.medicalkit.network.bean.Result
import l.a.a.e.b

/**
 * 请求订阅
 */
open class SubscribeListener<T : Result<*>>(private val listener: ResultListener<T>) : b<l.a.a.c.b> {
    override fun a(e: l.a.a.c.b?) {
        forwardSubscribe()
    }

    /**
     * Open so subclasses can change the reaction; the subscription argument is ignored.
     */
    open fun forwardSubscribe() {
        listener.onSubscribe2()
    }

}
