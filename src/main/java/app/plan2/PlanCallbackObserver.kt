/*
 * Adapts a lambda into a LiveData Observer that receives every changed value.
 */
package app.plan2

import androidx.lifecycle.Observer

class PlanCallbackObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
