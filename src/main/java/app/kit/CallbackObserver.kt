package app.kit

import k.q.u

/**
 * Every value, including null, is passed unchanged to the wrapped function.
 */
class CallbackObserver(private val function: (Any?) -> Unit) : u<Any?> {
    override fun a(value: Any?) {
        function.invoke(value)
    }
}
