package app.api2

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * 错误恢复工具。
 * <p>
 * 与 [RetryDelay] 组合使用：每次出错后延迟 3 秒再重新执行。
 * </p>
 */
object ErrorRecovery : Function<Observable<Throwable>, Observable<Long>> {
    override fun apply(errors: Observable<Throwable>): Observable<Long> {
        // Each error is handed to RetryDelay; this object does not count or cap retries.
        return errors.flatMap(RetryDelay)
    }
}
