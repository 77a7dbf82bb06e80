/*
 * Adapts a Kotlin lambda to a LiveData Observer, so each emitted value, null included, is handed
 * to the lambda.
 */
package app.kit.info

import androidx.lifecycle.Observer

class ActionConsumer<T : Any?>(private val callback: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) {
        callback(t)
    }
}
