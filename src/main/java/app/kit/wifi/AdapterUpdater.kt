/*
 * Rx consumer that takes an emitted list of scan results and pushes it into the deploy activity's
 * adapter through a DiffUtil pass.
 */
package app.kit.wifi

import android.net.wifi.ScanResult
import androidx.recyclerview.widget.DiffUtil
import app.diff.WifiDiffCallback
import com.renmevo.medicalkit.feature.add.KitWifiDeployActivity
import io.reactivex.rxjava3.functions.Consumer

class AdapterUpdater(private val activity: KitWifiDeployActivity) : Consumer<Any> {
    override fun accept(t: Any) {
        val list = t as MutableList<ScanResult>
        activity.adapter.run {
            // The diff is computed against the adapter's current data on the calling thread,
            // before the new list replaces it.
            val result = DiffUtil.calculateDiff(WifiDiffCallback(data, list))
            setDiffNewData(result, list)
        }
    }
}
