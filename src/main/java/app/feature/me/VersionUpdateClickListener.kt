/*
 * Starts the update download when the user confirms the upgrade prompt, and always dismisses the
 * dialog afterwards. A download is attempted only when platVersions is present and its updateType,
 * appType and state strings each equal one exact value. The file is saved as MedicalKit.apk under
 * the external app cache path, and progress is reported through a DownloadListener bound to the
 * fragment. Any failed check, or a download call that returns false, shows the same failure toast.
 */
package app.feature.me

import android.content.DialogInterface
import app.download.DownloadManager
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.VersionInfo

/**
 *
 * 版本跟新点击监听
 *
 */
class VersionUpdateClickListener(private val versionInfo: VersionInfo, private val fragment: MeFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val platVersion = versionInfo.platVersions
        if (null == platVersion) {
            ToastUtils.showShort(R.string.tips_update_failed)
        } else {
            if ("1" == platVersion.updateType) {
                if ("4" == platVersion.appType) {
                    if ("1" == platVersion.state) {
                        val cacheDir = PathUtils.getExternalAppCachePath()
                        val started = DownloadManager.download(platVersion.url, cacheDir, "MedicalKit.apk", DownloadListener(fragment))
                        if (!started) ToastUtils.showShort(R.string.tips_update_failed)
                    } else {
                        ToastUtils.showShort(R.string.tips_update_failed)
                    }
                } else {
                    ToastUtils.showShort(R.string.tips_update_failed)
                }
            } else {
                ToastUtils.showShort(R.string.tips_update_failed)
            }
        }
        dialog?.dismiss()
    }
}
