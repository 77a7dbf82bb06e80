package app.kit.wifi

import com.renmevo.medicalkit.R
import e.f.a.a.e_2
import e.f.a.a.l_2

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
    /**
     * Three-step exchange: send the ssid and expect result OK, send name and password and expect a
     * mac, then send result OK and expect OK back. A cancelled client is checked before each send
     * and ends with the dialog dismissed.
     */
    override fun run() {
        if (client.cancelled) {
            l_2.a { callback.dismissDialog() }
            return
        }

        val bytes = e_2.c(mapOf("ssid" to ssid)).toByteArray()
        val parseString = client.send(bytes)
        // Unparseable or null replies become an empty map, so they end in the send-error branch,
        // not the ERROR branch.
        val connectResult: Map<String, String> = try {
            e_2.a(parseString, client.mapType) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }

        if ("OK" == connectResult["result"]) {
            if (client.cancelled) {
                l_2.a { callback.dismissDialog() }
                return
            }
            val deviceByte =
                e_2.c(mapOf("name" to deviceName, "password" to password)).toByteArray()
            val configResultString = client.send(deviceByte)
            val configResult: Map<String, String> = try {
                e_2.a(configResultString, client.mapType) ?: emptyMap()
            } catch (e: Exception) {
                emptyMap()
            }

            if (configResult.containsKey("mac")) {
                if (client.cancelled) {
                    l_2.a { callback.dismissDialog() }
                    return
                }
                val okByte = e_2.c(mapOf("result" to "OK")).toByteArray()
                val deviceResultString = client.send(okByte)
                val deviceResult: Map<String, String> = try {
                    e_2.a(deviceResultString, client.mapType) ?: emptyMap()
                } catch (e: Exception) {
                    emptyMap()
                }

                if ("OK" == deviceResult["result"]) {
                    // The callback receives the reply holding the mac, not the final
                    // acknowledgement.
                    l_2.a { callback.onResult(configResult) }
                    client.disconnect()
                } else if ("ERROR" == deviceResult["result"]) {
                    l_2.a { callback.onError(R.string.jmi_connect_device_error) }
                } else {
                    l_2.a { callback.onError(R.string.jmi_connect_device_mac_send_error) }
                }
            } else {
                l_2.a { callback.onError(R.string.jmi_connect_device_null) }
            }

        } else if ("ERROR" == connectResult["result"]) {
            l_2.a { callback.onError(R.string.jmi_connect_connect_error) }
        } else {
            l_2.a { callback.onError(R.string.jmi_connect_connect_send_error) }
        }
    }
}
