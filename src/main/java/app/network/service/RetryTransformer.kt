/*
 * Maps an error stream to a retry signal stream by passing each error through a RetryFunction that
 * shares this instance's attempts counter.
 */
package app.network.service

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class RetryTransformer(initialDelay: Long, period: Long) : Function<Observable<Throwable>, Observable<*>> {
    var attempts = 0

    override fun apply(observable: Observable<Throwable>): Observable<*> {
        return observable.flatMap(RetryFunction<Any, Any>(this))
    }
}
