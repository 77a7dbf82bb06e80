/*
 * List adapter that binds each scan result to a wifi_item_list row, showing only its SSID.
 */
package app.kit.wifi

import android.net.wifi.ScanResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R

class WifiListAdapter : BaseQuickAdapter<ScanResult, BaseViewHolder>(R.layout.wifi_item_list) {
    override fun convert(holder: BaseViewHolder, item: ScanResult) {
        holder.setText(R.id.wifiName_name, item.SSID)
    }
}
