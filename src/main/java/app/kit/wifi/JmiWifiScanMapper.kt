/*
 * Turns each timer tick, which is otherwise unused, into the current kit access points. It reads
 * the WifiManager's latest scan results, keeps SSIDs starting with "JMI-", and keeps one entry per
 * SSID in first-seen order.
 */
package app.kit.wifi

import android.net.wifi.ScanResult
import android.text.TextUtils
import com.renmevo.medicalkit.feature.add.WifiControl
import io.reactivex.rxjava3.functions.Function

/**
 * 映射WiFi信息为设备
 *
 */
object JmiWifiScanMapper : Function<Long, MutableList<ScanResult>> {

    override fun apply(tick: Long): MutableList<ScanResult> {
        val map = LinkedHashMap<String, ScanResult>()
        //扫描网络并过滤
        val scanResults = WifiControl.wifiManager().scanResults
        //过滤掉重复WiFi名
        for (scanResult in scanResults) {
            if (TextUtils.isEmpty(scanResult.SSID)) continue
            if (!scanResult.SSID.startsWith("JMI-")) continue
            val result = map[scanResult.SSID]
            // A higher level is the stronger signal, so -50 replaces -70.
            if (result == null || result.level < scanResult.level) {
                map[scanResult.SSID] = scanResult
            }
        }
        return map.values.toMutableList()
    }
}
