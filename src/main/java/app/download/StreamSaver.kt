/*
 * Writes a streamed download body to a file and reports whether the save worked, as the mapping
 * step of an RxJava chain. SaveResultConsumer then turns that boolean into onComplete or onError.
 * With a listener, it copies by hand so it can post progress after each read; without one, it does
 * a plain buffered copy. IOExceptions during the copy and the closes are caught, so a failure
 * shows only as false.
 */
package app.download

import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ThreadUtils
import io.reactivex.rxjava3.functions.Function
import okhttp3.ResponseBody
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.RoundingMode

class StreamSaver<T, R>(
    private val config: DownloadConfig,
    private val file: File,
    private val listener: DownloadListener?
) : Function<ResponseBody, Boolean> {
    override fun apply(body: ResponseBody): Boolean {
        var saveSuccess = false
        var inputStream = body.source().inputStream()
        if (inputStream != null && FileUtils.createOrExistsFile(file)) {
            var os: BufferedOutputStream?  = null
            try {
                // Passing false truncates and rewrites any existing file rather than appending to
                // it.
                os = BufferedOutputStream(FileOutputStream(file, false), config.bufferSize)
                when (listener) {
                    null -> {
                        inputStream.copyTo(os, config.bufferSize)
                    }
                    else -> {
                        val totalSize = body.contentLength().toBigDecimal()
                        val buffer = ByteArray(config.bufferSize)
                        var read: Int
                        var count = 0
                        while (inputStream.read(buffer).also { read = it } != -1) {
                            os.write(buffer, 0, read)
                            count += read
                            // Rounded to two places, e.g. 524288 of 2097152 bytes gives 0.25.
                            // An unknown length (-1) gives no progress.
                            if (totalSize.signum() > 0) {
                                val progress =
                                    count.toBigDecimal().divide(totalSize, 2, RoundingMode.HALF_UP).toDouble()
                                // progress is reported on the main thread
                                ThreadUtils.runOnUiThread(ProgressNotifier(listener, progress))
                            }
                        }
                    }
                }
                // This is reached only if every read and write finished; the closes in finally can
                // still turn the result back to false.
                saveSuccess = true
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // The input is closed before the output. A failure closing the input is only
                // logged and does not change the result.
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                try {
                    os?.close()
                } catch (e: IOException) {
                    // Closing flushes the last bytes: a failure here leaves the file incomplete.
                    saveSuccess = false
                    e.printStackTrace()
                }
            }
        } else {
            // The body is closed unread, so the response is released even though nothing was
            // saved, and false is returned.
            body.close()
            Log.e("FileIOUtils", "create file <$file> failed.")
        }
        return saveSuccess
    }
}
