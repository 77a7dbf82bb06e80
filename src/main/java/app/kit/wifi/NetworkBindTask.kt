/*
 * Routes the owner's traffic over Wi-Fi. It gives the owner a new socket and requests a Wi-Fi
 * network. When a network becomes available, it binds the socket and the whole process to it,
 * unregisters the callback so later networks are ignored, and calls the owner's connect.
 */
package app.kit.wifi

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import java.net.Socket

class NetworkBindTask(private val owner: WifiSocketBinder) : Runnable {

    override fun run() {
        owner.socket = Socket()
        owner.connectivityManager.requestNetwork(NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    LogUtils.d(network)
                    val callback = this
                    owner.run {
                        try {
                            // If binding the socket fails, the error is only printed, and the
                            // process binding and connect still go ahead.
                            network.bindSocket(socket)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            connectivityManager.bindProcessToNetwork(network)
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(network)
                        }
                        connectivityManager.unregisterNetworkCallback(callback)
                        connect()
                    }
                }
            })
    }
}
