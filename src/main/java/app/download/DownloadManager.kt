/*
 * Starts one file download and returns at once; its outcome reaches the listener only through the
 * Rx chain built here.
 */
package app.download

import android.net.Uri
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

/**
 * Downloads one file with [FileDownloadApi] and saves it with [StreamSaver], reporting to the
 * listener on the main thread: start, progress, then the saved file or the failure.
 */
object DownloadManager {

    /**
     * @return false (nothing started) when the url or the folder is blank or the url has no host
     */
    fun download(url: String?, dirPath: String?, fileName: String, listener: DownloadListener?): Boolean {
        if (url.isNullOrBlank() || dirPath.isNullOrBlank()) return false
        val address = Uri.parse(url)
        if (address.scheme.isNullOrBlank() || address.host.isNullOrBlank()) return false
        // Uri.getPort gives -1 when the url names no port, so a url with port 8080 gets ":8080"
        // after the host and one without a port gets nothing.
        val port = if (address.port == -1) "" else ":${address.port}"
        val config = DownloadConfigs.configLazy.value
        val file = File(dirPath, fileName)
        // subscribeOn signals the subscription on the calling thread, so onStart runs before
        // download returns. The request and the StreamSaver map run on an io thread, and only the
        // result or error is moved to the main thread.
        config.createService(FileDownloadApi::class.java, "${address.scheme}://${address.host}$port/", null)
            .downloadFile(url)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(StartCallback<Any>(listener))
            .map(StreamSaver<Any, Any>(config, file, listener))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveResultConsumer<Any>(listener, file), ErrorConsumer<Any>(listener, file))
        return true
    }
}
