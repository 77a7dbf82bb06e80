/*
 * Tracks one attempt at a time: the registered NetworkCallback and, before Q, the id of the added
 * network, so disconnect can undo both. connect clears the previous attempt before starting, and
 * reset also releases any process binding before leaving.
 */
package com.renmevo.medicalkit.feature.add

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import app.kit.wifi.ConnectionHandler
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

/**
 * Joins the phone to a kit's access point (the "JMI-" networks) and leaves it again.
 * From Android 10 on the kit network is asked for with a WifiNetworkSpecifier; before that it is
 * added to the saved networks and enabled.
 */
object WifiControl {
    val wifiManager: WifiManager
        get() = Utils.getApp().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun wifiManager(): WifiManager = wifiManager

    private val connectivityManager: ConnectivityManager
        get() = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * -1 means no network has been added here, the same value addNetwork returns on failure.
     */
    private var networkId = -1

    /**
     * Shows the handler's progress, then joins the access point. Once joined, handler.onConnected(ssid)
     * is called (the step that opens the TCP link); when the network can't be had, handler.cancel().
     */
    fun connect(result: ScanResult, password: String, handler: ConnectionHandler) {
        // start runs first so the handler's progress shows even when the attempt fails at once and
        // cancel follows.
        handler.start()
        disconnect()
        val ssid = result.SSID
        val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A NetworkRequest.Builder asks for INTERNET by default, so it is removed to let a
            // network without internet match; the specifier narrows the request to this SSID and
            // WPA2 passphrase.
            request.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password).build())
        } else {
            @Suppress("DEPRECATION")
            networkId = wifiManager.addNetwork(WifiConfiguration().apply {
                // WifiConfiguration reads a quoted SSID and key as text; unquoted, they would be
                // taken as hex.
                SSID = "\"" + ssid + "\""
                preSharedKey = "\"" + password + "\""
            })
            // When enabling fails, networkId still holds the added network, which the next
            // disconnect removes; no callback is registered in either failure case.
            @Suppress("DEPRECATION")
            if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
                handler.cancel()
                return
            }
        }
        // Network callbacks arrive off the main thread, so both outcomes are posted to it.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                ThreadUtils.runOnUiThread { handler.onConnected(ssid) }
            }

            override fun onUnavailable() {
                ThreadUtils.runOnUiThread { handler.cancel() }
            }
        }
        // Stored before the request so disconnect can unregister it even before onAvailable comes.
        networkCallback = callback
        connectivityManager.requestNetwork(request.build(), callback)
    }

    /** Leaves the kit's access point. */
    fun disconnect() {
        // Unregistering also releases the requested network. An IllegalArgumentException for a
        // callback no longer registered is ignored, so disconnect can be called any number of
        // times.
        networkCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (e: IllegalArgumentException) {
            }
        }
        networkCallback = null
        if (networkId != -1) {
            @Suppress("DEPRECATION")
            wifiManager.removeNetwork(networkId)
            networkId = -1
        }
    }

    /** Gives the app its normal network back (the kit's network has no internet), then leaves the kit. */
    fun reset() {
        // bindProcessToNetwork(null) from M on, and the older static call before it, return the
        // app's traffic to the default network before the kit network is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(null)
        } else {
            @Suppress("DEPRECATION")
            ConnectivityManager.setProcessDefaultNetwork(null)
        }
        disconnect()
    }
}
