package app.download

import java.io.File

/**
 * The template of downloading listener.
 */
interface DownloadListener {

    /**
     * Call on download succeed.
     * @param file The file which has been downloaded.
     */
    fun onSuccess(file: File)

    /**
     * Call on download failed.
     * @param file The file which will be downloaded.
     */
    fun onFailure(file: File)

    /**
     * Call on download completely.
     */
    fun onComplete()

    /**
     * Call on download progress.
     *
     * @param progress The download progress, it's between 0 and 1.
     */
    fun onProgress(progress: Double)

}
