package app.ui.report

import k.q.u

// 将函数包装为观察者回调
class CallbackConsumer(val callback: (Any?) -> Any) : u<Any?> {
    /**
     * The value returned by callback is discarded; only its side effects matter.
     */
    override fun a(t: Any?) {
        callback(t)
    }
}
