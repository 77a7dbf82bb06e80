package app.kit.wifi

import android.net.wifi.ScanResult
import android.view.View
import app.diff.WifiDiffCallback
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.renmevo.medicalkit.widget.scan.ScanView
import k.t.a.m_2
import l.a.a.e.b

/**
 * 扫描结果回调, 显示设备列表

 */
class KitListConsumer(private val activity: KitConnectActivity) : b<MutableList<ScanResult>> {
    override fun a(infos: MutableList<ScanResult>) {
        val adapter = activity.adapter
        // The diff runs against the adapter's current list before it is replaced.
        val calculateDiff = m_2.a(WifiDiffCallback(adapter.d_3, infos))
        adapter.K(calculateDiff, infos)
        // The search animation stays visible while no device has been found.
        if (infos.size > 0) {
            val scanView: ScanView = activity.findViewById(R.id.iv_add_kit_search)
            scanView.visibility = View.GONE
        }
    }
}
