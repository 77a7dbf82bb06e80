/*
 * Holds the 512 KiB buffer size StreamSaver uses when writing downloads.
 */
package app.download

import app.network.service.BaseApiService

class DownloadConfig : BaseApiService() {
    val bufferSize = 512 * 1024
}
