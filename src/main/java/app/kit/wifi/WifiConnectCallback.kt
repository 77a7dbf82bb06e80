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
     * Once the kit's WiFi is joined, opens the TCP link to the kit for that ssid.
     */
    override fun onConnected(ssid: String) {
        LogUtils.d("进行tcp连接")
        WifiSocketBinder.connection().connectStart(WifiDeployCallback(activity, ssid))
    }
}
