/*
 * Turns any error in the download stream into onError for the target file, or nothing without a
 * listener.
 */
package app.download

import io.reactivex.rxjava3.functions.Consumer
import java.io.File

class ErrorConsumer<T>(private val listener: DownloadListener?, private val file: File) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        listener?.onError(file)
    }
}
