package app.plan2

import k.q.u

class PlanCallbackObserver(private val function: (Any?) -> Unit) : u<Any?> {
    override fun a(value: Any?) {
        function.invoke(value)
    }
}
