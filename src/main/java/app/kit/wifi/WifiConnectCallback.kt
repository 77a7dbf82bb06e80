package app.kit.wifi

import com.renmevo.medicalkit.feature.add.KitConnectActivity
import e.f.a.a.f

/**
 * WiFi连接回调
 *
 */
class WifiConnectCallback(private val activity: KitConnectActivity) : ConnectionHandler {
    override fun start() {
        activity.dialog.show()
    }

    override fun cancel() {
        activity.showDisconnectDialog()
    }

    /**
     * A failed WiFi connection falls back to a TCP connection for the same ssid.
     */
    override fun onFailure(ssid: String) {
        f.a("进行tcp连接")
        WifiSocketBinder.connection().connectStart(WifiDeployCallback(activity, ssid))
    }
}
