/*
 * Ignores the error and emits one value after three seconds, which ErrorRecovery uses to time each
 * retry.
 */
package app.api2

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit

/**
 * 延迟重试工具 — 固定 3 秒后重新发起请求。
 */
object RetryDelay : Function<Throwable, Observable<Long>> {
    override fun apply(throwable: Throwable): Observable<Long> {
        return Observable.timer(3, TimeUnit.SECONDS)
    }
}
