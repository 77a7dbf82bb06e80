/*
 * Adapts a lambda into a LiveData Observer that receives every changed value.
 */
package app.kit

import androidx.lifecycle.Observer

class CallbackObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
