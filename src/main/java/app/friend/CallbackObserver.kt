/*
 * Adapts a lambda into a LiveData Observer and passes every emitted value on unchanged.
 */
package app.friend

import androidx.lifecycle.Observer

class CallbackObserver(private val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(t: Any?) = callback(t)
}
