/*
 * Retry handler for the home error view: asks KitRepository to refresh and reconnect.
 */
package app.home.weather

import android.view.View
import app.kit.data.KitRepository

object ReconnectClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        KitRepository.notifyRefresh()
        KitRepository.notifyConnected()
    }
}
