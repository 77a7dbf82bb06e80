/*
 * Decides each retry for RetryTransformer: it bumps the shared attempt count, waits five seconds
 * for the first five errors, and passes the sixth error on.
 */
package app.network.service

import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class RetryFunction<T, R>(private val retryState: RetryTransformer) : Function<Throwable, Observable<*>> {
    override fun apply(t: Throwable): Observable<*> {
        retryState.attempts += 1

        // 最多重试5次，每次间隔5秒
        return if (retryState.attempts <= 5) {
            Observable.timer(5L, TimeUnit.SECONDS)
        } else {
            Observable.error<Any>(t)
        }
    }
}
