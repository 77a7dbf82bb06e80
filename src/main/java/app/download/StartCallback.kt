/*
 * Adapts the download listener to the Rx subscribe hook, so onStart fires once for each
 * subscription, before any data.
 */
package app.download

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Runs when handed a Disposable, not on a terminal item, and a null listener is ignored.
 */
class StartCallback<T>(private val listener: DownloadListener?) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        listener?.onStart()
    }
}
