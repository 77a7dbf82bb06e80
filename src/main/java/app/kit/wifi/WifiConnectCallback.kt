package app.kit.wifi

import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.blankj.utilcode.util.LogUtils

/**
 * WiFi连接回调
 *
 */
class WifiConnectCallback(private val activity: KitConnectActivity) : ConnectionHandler {
    override fun start() {
        activity.showConnectDialog()
    }

    override fun cancel() {
        activity.showDisconnectDialog()
    }

    /**
     * A failed WiFi connection falls back to a TCP connection for the same ssid.
     */
    override fun onFailure(ssid: String) {
        LogUtils.d("进行tcp连接")
        WifiSocketBinder.connection().connectStart(WifiDeployCallback(activity, ssid))
    }
}
