package app.friend

import k.q.u

class FunctionObserver<T, R>(private val function: (T) -> R) : u<T> {
    override fun a(t: T) {
        // The function's return value is discarded; only its side effect matters.
        function.invoke(t)
    }
}
