/*
 * Runs a three-step JSON exchange with the kit over WifiSocketBinder and reports the outcome on
 * the UI thread through DeployCallback. It sends the ssid and expects result OK, then sends name
 * and password and expects a reply containing mac, then sends result OK and expects OK back.
 * Before each send it checks client.cancelled, and if that is set it only dismisses the dialog.
 */
package app.kit.wifi

import com.renmevo.medicalkit.R
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils

/**
 * 连接WiFi
 *
 */
class WifiBindTask(
    private val client: WifiSocketBinder,
    private val callback: DeployCallback,
    private val ssid: String,
    private val deviceName: String,
    private val password: String
) : Runnable {
    override fun run() {
        if (client.cancelled) {
            ThreadUtils.runOnUiThread { callback.dismissDialog() }
            return
        }

        val bytes = GsonUtils.toJson(mapOf("ssid" to ssid)).toByteArray()
        val connectResultString = client.send(bytes)
        // A reply that fails to parse, or parses to null, becomes an empty map, which falls
        // through to the send-error branch below.
        val connectResult: Map<String, String> = try {
            GsonUtils.fromJson<Map<String, String>>(connectResultString, client.mapType) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }

        if ("OK" == connectResult["result"]) {
            if (client.cancelled) {
                ThreadUtils.runOnUiThread { callback.dismissDialog() }
                return
            }
            val deviceByte =
                GsonUtils.toJson(mapOf("name" to deviceName, "password" to password)).toByteArray()
            val configResultString = client.send(deviceByte)
            val configResult: Map<String, String> = try {
                GsonUtils.fromJson<Map<String, String>>(configResultString, client.mapType) ?: emptyMap()
            } catch (e: Exception) {
                emptyMap()
            }

            // Only the presence of mac is checked; its value is not read here.
            if (configResult.containsKey("mac")) {
                if (client.cancelled) {
                    ThreadUtils.runOnUiThread { callback.dismissDialog() }
                    return
                }
                val okByte = GsonUtils.toJson(mapOf("result" to "OK")).toByteArray()
                val deviceResultString = client.send(okByte)
                val deviceResult: Map<String, String> = try {
                    GsonUtils.fromJson<Map<String, String>>(deviceResultString, client.mapType) ?: emptyMap()
                } catch (e: Exception) {
                    emptyMap()
                }

                if ("OK" == deviceResult["result"]) {
                    // The caller receives configResult, the reply carrying mac, and the link is
                    // closed after the UI callback is queued.
                    ThreadUtils.runOnUiThread { callback.onResult(configResult) }
                    client.disconnect()
                } else if ("ERROR" == deviceResult["result"]) {
                    // An explicit ERROR reply and any other or missing reply get different
                    // messages, as in each earlier step.
                    ThreadUtils.runOnUiThread { callback.onError(R.string.jmi_connect_device_error) }
                } else {
                    ThreadUtils.runOnUiThread { callback.onError(R.string.jmi_connect_device_mac_send_error) }
                }
            } else {
                ThreadUtils.runOnUiThread { callback.onError(R.string.jmi_connect_device_null) }
            }

        } else if ("ERROR" == connectResult["result"]) {
            ThreadUtils.runOnUiThread { callback.onError(R.string.jmi_connect_connect_error) }
        } else {
            ThreadUtils.runOnUiThread { callback.onError(R.string.jmi_connect_connect_send_error) }
        }
    }
}
