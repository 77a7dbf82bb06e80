package app.progress

import k.q.u

/**
 * T : Any rules out nullable types; the return value is discarded.
 */
class ProgressFunctionObserver<T : Any, R>(private val function: (T) -> R) : u<T> {
    override fun a(t: T) {
        function.invoke(t)
    }
}
