/*
 * Works like FunctionObserver, but it requires T to be non-null.
 */
package app.progress

import androidx.lifecycle.Observer

class ProgressFunctionObserver<T : Any, R>(private val function: (T) -> R) : Observer<T> {
    override fun onChanged(t: T) {
        function.invoke(t)
    }
}
