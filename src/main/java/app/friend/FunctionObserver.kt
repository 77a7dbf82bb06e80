/*
 * Turns a lambda into a LiveData Observer and drops the lambda's return value.
 */
package app.friend

import androidx.lifecycle.Observer

class FunctionObserver<T, R>(private val function: (T) -> R) : Observer<T> {
    override fun onChanged(t: T) {
        function.invoke(t)
    }
}
