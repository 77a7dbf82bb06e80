/*
 * Forwards each LiveData change to the wrapped function, discarding its return value.
 */
package app.ui.report

import androidx.lifecycle.Observer

// 将函数包装为观察者回调
class CallbackConsumer(val callback: (Any?) -> Any) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        callback(t)
    }
}
