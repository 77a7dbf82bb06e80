package app.download

import io.reactivex.rxjava3.functions.Consumer
import java.io.File

/**
 * Maps StreamSaver's boolean result onto the listener: true calls onComplete and false calls
 * onError, both with the same file. A null listener makes it do nothing.
 */
class SaveResultConsumer<T>(private val listener: DownloadListener?, private val file: File) : Consumer<Boolean> {
    override fun accept(success: Boolean) {
        when (success) {
            true -> {
                listener?.onComplete(file)
            }
            false ->
                listener?.onError(file)
        }
    }

}
