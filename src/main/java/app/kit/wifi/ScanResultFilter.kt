/*
 * Maps a timer tick to the current Wi-Fi scan list, reduced to one entry per SSID. Entries with an
 * empty or missing SSID, or an SSID starting with JMI-, are skipped.
 */
package app.kit.wifi

import android.net.wifi.ScanResult
import android.text.TextUtils
import com.renmevo.medicalkit.feature.add.WifiControl
import io.reactivex.rxjava3.functions.Function

object ScanResultFilter : Function<Long, Any> {

    override fun apply(t: Long): Any {
        return WifiControl.wifiManager
            .scanResults.fold(
                mutableMapOf<String, ScanResult>()
            ) { map, scanResult ->
                if (TextUtils.isEmpty(scanResult.SSID) || scanResult.SSID.startsWith(
                        "JMI-"
                    )
                ) {
                    map
                } else {
                    val selectedWifi = map[scanResult.SSID]
                    // Keeps the strongest reading for each SSID. With levels of -70 and then -55,
                    // the second replaces the first, and on a tie the earlier entry stays.
                    if (selectedWifi != null && selectedWifi.level >= scanResult.level) {
                        map
                    } else {
                        map[scanResult.SSID] = scanResult
                        map
                    }
                }
            }.values.toMutableList()
    }
}
