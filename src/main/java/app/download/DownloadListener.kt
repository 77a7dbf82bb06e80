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
    fun onComplete(file: File)

    /**
     * Call on download failed.
     * @param file The file which will be downloaded.
     */
    fun onError(file: File)

    /**
     * Call on download start.
     */
    fun onStart()

    /**
     * Call on download progress.
     *
     * @param progress The download progress, it's between 0 and 1.
     */
    fun onProgressUpdate(progress: Double)

}
