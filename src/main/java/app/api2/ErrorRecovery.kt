package app.api2

import l.a.a.b.h
import l.a.a.e.c

/**
 * 错误恢复工具。
 * <p>
 * 与 [RetryDelay] 组合使用：每次出错后延迟 3 秒再重新执行。
 * </p>
 */
object ErrorRecovery : c<h<Throwable>, h<Long>> {
    override fun a(errors: h<Throwable>): h<Long> {
        // Each error is handed to RetryDelay; this object does not count or cap retries.
        return errors.e(RetryDelay)
    }
}
