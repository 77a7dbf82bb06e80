/*
 * Reacts to the end of a kit deployment. On success it stores the result on the activity, resets
 * WifiControl, starts a lookup of the kit by its mac and shows a success dialog. On failure it
 * shows an error dialog. The lookup's reply reaches kitInfoResult through KitInfoResultObserver,
 * and the lookup is held in the view model's disposables so that ClearDialogListener can cancel
 * it.
 */
package app.kit.wifi

import app.api.DeviceRepository
import app.api2.DeviceOnlineCheck
import app.api2.ErrorRecovery
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.add.KitWifiDeployActivity
import com.renmevo.medicalkit.feature.add.WifiControl
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Handles the deploy outcome for KitWifiDeployActivity and updates its deployDialog only while
 * that dialog is still showing.
 */
class DeployResultHandler(private val activity: KitWifiDeployActivity) : DeployCallback {
    override fun onResult(result: Map<String, String>) {
        activity.extras = result
        WifiControl.reset()
        val viewModel = activity.viewModel
        // If the mac key is missing, the lookup is still sent, with an empty macCode.
        val macCode = result["mac"] ?: ""
        // 按mac查询设备信息，结果回传给viewModel.kitInfoResult
        val observer = KitInfoResultObserver(viewModel)
        val api = DeviceRepository.getService()
        val map = hashMapOf("macCode" to macCode)
        // The request runs on the io scheduler and delivers its result on the main thread. The
        // reply passes through DeviceOnlineCheck and retryWhen with ErrorRecovery before the
        // listeners see it.
        viewModel.disposables.add(
            api.service.queryKitAly(api.body(GsonUtils.toJson(map)))
                .flatMap(DeviceOnlineCheck())
                .retryWhen(ErrorRecovery)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(SubscribeListener(observer))
                .subscribe(LoginRedirectListener(observer), ErrorHandler(observer), CompleteRunnable(observer))
        )


        if (activity.deployDialog.isShowing) {
            activity.deployDialog.showResult(R.string.dialog_deploy_success, R.drawable.tip_waring,
                    R.string.dialog_conti)
            activity.deployDialog.setConfirmButton(R.string.dialog_ok, ClearDialogListener(activity))
        }
    }


    override fun onError(errorCode: Int?) {
        if (activity.deployDialog.isShowing) {
            // A null errorCode falls back to the generic failure string resource.
            activity.deployDialog.showResult(R.string.dialog_deploy_failed, R.drawable.tip_err, errorCode
                    ?: R.string.dialog_deploy_failed)
            activity.deployDialog.setConfirmButton(R.string.dialog_ok, DismissDialogListener)
        }
    }

    override fun dismissDialog() {
        activity.deployDialog.dismiss()
    }
}
