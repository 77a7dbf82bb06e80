/*
 * Builds one shared DownloadConfig on first use, under a lock.
 */
package app.download

object DownloadConfigs {
    val configLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DownloadConfig() }
}
