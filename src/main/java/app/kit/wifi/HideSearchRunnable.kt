/*
 * Rx Action that hides the connect screen's scan animation view when run, looking the view up on
 * every call.
 */
package app.kit.wifi

import android.view.View
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.renmevo.medicalkit.widget.scan.ScanView
import io.reactivex.rxjava3.functions.Action

/**
 * 隐藏搜索动画
 *
 */
class HideSearchRunnable(private val activity: KitConnectActivity) : Action {
    override fun run() {
        val scanView = activity.findViewById<ScanView>(R.id.iv_add_kit_search)
        scanView.visibility = View.GONE
    }
}
