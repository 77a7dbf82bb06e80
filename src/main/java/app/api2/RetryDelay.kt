package app.api2

import l.a.a.b.h
import l.a.a.e.c
import java.util.concurrent.TimeUnit

/**
 * 延迟重试工具 — 固定 3 秒后重新发起请求。
 */
object RetryDelay : c<Throwable, h<Long>> {
    /**
     * Every error gets the same 3-second wait regardless of its type; no attempt limit is kept
     * here.
     */
    override fun a(throwable: Throwable): h<Long> {
        return h.n(3, TimeUnit.SECONDS)
    }
}
