/*
 * Passes a WXEntry to observers as a one-time event. Each set or post is delivered at most once,
 * and a value already delivered is not replayed to observers that attach later.
 */
package app.wechat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

object WxEntryHolder {
    val entryLiveData = object : MutableLiveData<WXEntry>() {
        val pending = AtomicBoolean(false)
        override fun observe(owner: LifecycleOwner, observer: Observer<in WXEntry>) {
            super.observe(owner, Observer {
                // One flag serves all observers, so only the first observer notified receives each
                // value.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(it)
                }
            })
        }

        override fun setValue(value: WXEntry?) {
            pending.set(true)
            super.setValue(value)
        }

        override fun postValue(value: WXEntry?) {
            pending.set(true)
            super.postValue(value)
        }
    }

}
