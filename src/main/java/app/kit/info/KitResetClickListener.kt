/*
 * Dialog button handler on KitInfoActivity that sends resetMac for the activity's kitId. Every
 * stage of the Rx call goes to the view model's observer: the subscribe, the reply, an error or
 * completion.
 */
package app.kit.info

import android.content.DialogInterface
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.feature.kit.KitInfoActivity

class KitResetClickListener(private val activity: KitInfoActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Read once into a local because a property of another object can't be smart-cast; the
        // value that was checked is the one put in the body.
        val kitId = activity.kitId
        // No request is sent while the activity has no kit id.
        if (kitId != null) {
            val observer = activity.viewModel.observer
            val client = DeviceRepository.getService()
            // The request body is the JSON object {"id": kitId}.
            val map = hashMapOf("id" to kitId)
            // Every Rx callback is wrapped so subscribing shows progress and results reach the
            // same view model observer.
            client.applySchedulers(client.service.resetMac(client.body(GsonUtils.toJson(map))))
                .doOnSubscribe(SubscribeListener(observer))
                .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteRunnable(observer))
        }
    }
}
