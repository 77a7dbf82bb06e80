/*
 * Click handler that asks KitRepository to refresh its kit list.
 */
package app.medical.expiry

import android.view.View
import app.kit.data.KitRepository

object ReloadClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        KitRepository.notifyRefresh()
    }

}
