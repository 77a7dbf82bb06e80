/*
 * Every step of pairing shares the one instance: its socket, the reader over that socket, the
 * pending callback and the cancel flag. send reads through the reader that only a successful
 * connect sets and close clears, so replies come only between those two. Blocking I/O runs on
 * worker threads, and outcomes are posted to the UI thread.
 */
package app.kit.wifi

import android.content.Context
import android.net.ConnectivityManager
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The TCP link to a kit in pairing mode, once the phone has joined the kit's access point.
 * The kit's address is the setting medicalkit.kit (a system property, "host:port"), by default the
 * kit access point's gateway. One JSON object a line each way: send() writes one and reads one.
 */
class WifiSocketBinder private constructor() {
    var socket: Socket = Socket()
    /**
     * Null until connect succeeds and again after close; while it is null, send returns null.
     */
    private var reader: BufferedReader? = null
    private var callback: ActionCallback? = null

    val connectivityManager: ConnectivityManager
        get() = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val mapType: Type = object : TypeToken<Map<String, String>>() {}.type

    /** Read by WifiBindTask before each step; the deploying dialog's button sets it. */
    @Volatile
    var cancelled = false

    /** Binds a socket to the WiFi network (the kit's access point), then connects to the kit. */
    fun connectStart(cb: ActionCallback) {
        callback = cb
        NetworkBindTask(this).run()
    }

    /** Connects the bound socket to the kit on a worker thread; the outcome reaches the callback on the UI thread. */
    fun connect() {
        // Taken before the thread starts, so the worker reports to the callback current at this
        // call even if release clears it meanwhile.
        val cb = callback
        val target = socket
        Thread {
            try {
                // With no property set the default applies. The text after the last colon must
                // parse as an int, or toInt throws and the catch reports failure; "host:1234"
                // gives host "host" and port 1234.
                val setting = System.getProperty("medicalkit.kit", "192.168.4.1:8266")!!
                val host = setting.substringBeforeLast(':')
                val port = setting.substringAfterLast(':').toInt()
                target.connect(InetSocketAddress(host, port), 10_000)
                // Every later readLine in send gives up after 15 s of silence with a
                // SocketTimeoutException, which send turns into null.
                target.soTimeout = 15_000
                reader = BufferedReader(InputStreamReader(target.getInputStream(), Charsets.UTF_8))
                ThreadUtils.runOnUiThread { cb?.onSuccess() }
            } catch (e: Exception) {
                ThreadUtils.runOnUiThread { cb?.onFailure(e.message ?: "") }
            }
        }.start()
    }

    /** Runs the three-step exchange with the kit on a worker thread. */
    fun bind(ssid: String, password: String, name: String, listener: DeployCallback) {
        cancelled = false
        Thread(WifiBindTask(this, listener, ssid, name, password)).start()
    }

    /** Writes one message and waits for the kit's reply; null when the link fails. */
    fun send(bytes: ByteArray): String? {
        return try {
            socket.getOutputStream().run {
                write(bytes)
                // The newline ends the message line, and flush pushes it out before send blocks
                // for the one-line reply; readLine also gives null when the kit closes the stream.
                write('\n'.code)
                flush()
            }
            reader?.readLine()
        } catch (e: IOException) {
            null
        }
    }

    /** Ends the link after a finished exchange. */
    fun disconnect() {
        close()
    }

    fun close() {
        try {
            socket.close()
        } catch (e: IOException) {
        }
        reader = null
    }

    /** Ends the link and stops an exchange still running. */
    fun release() {
        // The flag is set before closing, so a worker blocked in send wakes when the socket
        // closes, gets null, and then finds cancelled set.
        cancelled = true
        callback = null
        close()
    }

    companion object {
        @JvmField
        val instance = WifiSocketBinder()

        fun getInstance() = instance

        fun connection() = instance
    }
}
