/*
 * Lets DiffUtil compare Wi-Fi scan results. Rows are matched by SSID and redrawn only when their
 * capabilities string differs. A null list counts as empty.
 */
package app.diff

import android.net.wifi.ScanResult
import androidx.recyclerview.widget.DiffUtil

class WifiDiffCallback(private val oldList: List<ScanResult>?, private val newList: List<ScanResult>?) :
    DiffUtil.Callback() {
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList?.get(oldItemPosition)?.capabilities ==
                newList?.get(newItemPosition)?.capabilities
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldInfo = oldList?.get(oldItemPosition)
        val newInfo = newList?.get(newItemPosition)
        // A match needs either the same object or an equal SSID, so two access points that share
        // an SSID match each other.
        return oldInfo === newInfo || oldInfo?.SSID == newInfo?.SSID
    }

    override fun getOldListSize(): Int = oldList?.size ?: 0
    override fun getNewListSize(): Int = newList?.size ?: 0
}
