package app.network.service

import java.util.concurrent.TimeUnit
import l.a.a.b.h
import l.a.a.e.c

class RetryFunction<T, R>(private val retryState: RetryTransformer) : c<Throwable, h<*>> {
    override fun a(t: Throwable): h<*> {
        // Attempts 1 to 5 get the 5-second delay. The sixth and every later attempt pass t on.
        retryState.attempts += 1

        // 最多重试5次，每次间隔5秒
        return if (retryState.attempts <= 5) {
            h.n(5L, TimeUnit.SECONDS)
        } else {
            h.d<Any>(t)
        }
    }
}
