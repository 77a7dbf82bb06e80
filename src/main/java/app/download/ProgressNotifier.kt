/*
 * Wraps one progress value as a Runnable so it can be posted to the main thread.
 */
package app.download

class ProgressNotifier(
    private val listener: DownloadListener,
    private val progress: Double
) :
    Runnable {
    override fun run() {
        listener.onProgressUpdate(progress)
    }
}
