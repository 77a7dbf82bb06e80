/*
 * Reacts to the TCP deploy result on the connect screen. Success closes the dialog, shows a toast
 * and opens KitWifiDeployActivity with the ssid under extra "key". Failure shows the disconnect
 * dialog and ignores msg.
 */
package app.kit.wifi

import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.renmevo.medicalkit.feature.add.KitWifiDeployActivity

/**
 * TCP部署回调
 *
 */
class WifiDeployCallback(private val activity: KitConnectActivity, private val ssid: String) :
    ActionCallback {
    override fun onSuccess() {
        activity.dialog.dismiss()
        ToastUtils.showShort(R.string.jmi_connect_success)
        activity.startActivity(
            Intent(
                activity,
                KitWifiDeployActivity::class.java
            ).putExtra("key", ssid)
        )
    }

    override fun onFailure(msg: String) {
        activity.showDisconnectDialog()
    }
}
