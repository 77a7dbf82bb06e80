package app.network.service

import l.a.a.b.h
import l.a.a.e.c

class RetryTransformer(initialDelay: Long, period: Long) : c<h<Throwable>, h<*>> {
    /**
     * The count is shared by every RetryFunction created here and is never reset.
     */
    var attempts = 0

    override fun a(observable: h<Throwable>): h<*> {
        return observable.e(RetryFunction<Any, Any>(this))
    }
}
