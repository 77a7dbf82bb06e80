package app.pharmacy

import k.q.u

/**
 * Every value, including null, is passed unchanged to the wrapped function.
 */
class PharmacyCallbackObserver(private val function: (Any?) -> Unit) : u<Any?> {
    override fun a(value: Any?) {
        function.invoke(value)
    }
}
