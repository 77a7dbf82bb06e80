/*
 * Applies a fresh scan list to the connect screen's adapter by diffing it against the current
 * data. It hides the search animation once at least one kit is found, and an empty list leaves the
 * animation as it is.
 */
package app.kit.wifi

import android.net.wifi.ScanResult
import android.view.View
import app.diff.WifiDiffCallback
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.renmevo.medicalkit.widget.scan.ScanView
import androidx.recyclerview.widget.DiffUtil
import io.reactivex.rxjava3.functions.Consumer

/**
 * 扫描结果回调, 显示设备列表

 */
class KitListConsumer(private val activity: KitConnectActivity) : Consumer<MutableList<ScanResult>> {
    override fun accept(infos: MutableList<ScanResult>) {
        val adapter = activity.adapter
        val diffResult = DiffUtil.calculateDiff(WifiDiffCallback(adapter.data, infos))
        adapter.setDiffNewData(diffResult, infos)
        if (infos.size > 0) {
            val scanView: ScanView = activity.findViewById(R.id.iv_add_kit_search)
            scanView.visibility = View.GONE
        }
    }
}
