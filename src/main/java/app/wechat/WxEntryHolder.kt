package app.wechat

import k.q.n_2
import k.q.t
import k.q.u
import java.util.concurrent.atomic.AtomicBoolean

object WxEntryHolder {
    val entryLiveData = object : t<WXEntry>() {
        val pending = AtomicBoolean(false)
        override fun e(owner: n_2, observer: u<in WXEntry>) {
            super.e(owner, u {
                // A value reaches only the first wrapped observer after each set; repeated
                // deliveries are skipped.
                if (pending.compareAndSet(true, false)) {
                    observer.a(it)
                }
            })
        }

        override fun j(value: WXEntry?) {
            // The flag is raised before dispatch so the wrapper accepts this value.
            pending.set(true)
            super.j(value)
        }

        override fun k(value: WXEntry?) {
            pending.set(true)
            super.k(value)
        }
    }

}
