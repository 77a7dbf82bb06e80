/*
 * Dialog button handler that deletes the chosen drug. It posts the drug's id to deleteDrug through
 * DeviceRepository's client, with a MedicalDeleteObserver for the main view model receiving the
 * subscribe, success, error and completion callbacks. It then dismisses the dialog.
 */
package app.main.dialog

import android.content.DialogInterface
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.feature.main.MainActivity

class MedicalDeleteDialogListener(
    private val activity: MainActivity,
    private val medicalInfo: MedicalInfo
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val viewModel = activity.viewModel
        val medicalId = medicalInfo.id
        // The delete outcome is published to bindResult through MedicalDeleteObserver.
        val observer = MedicalDeleteObserver(viewModel)
        // The body carries only the drug's id, for example {"id":"d1"} for a MedicalInfo whose id
        // is "d1".
        val map = hashMapOf("id" to medicalId)
        val client = DeviceRepository.getService()
        client.applySchedulers(client.service.deleteDrug(client.body(GsonUtils.toJson(map))))
            .doOnSubscribe(SubscribeListener(observer))
            .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteRunnable(observer))
        // The dialog closes as soon as the request is started; the outcome arrives later through
        // the observer.
        dialog.dismiss()
    }
}
