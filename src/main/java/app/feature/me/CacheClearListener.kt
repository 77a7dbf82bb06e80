/*
 * Deletes everything inside the app's external cache directory, but only while external storage is
 * mounted, then empties its internal cache directory, shows a toast confirming the cleanup and
 * dismisses the dialog that was clicked.
 */
package app.feature.me

import android.content.DialogInterface
import android.os.Environment
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils

/**
 *
 * 清理缓存
 *
 */
object CacheClearListener : DialogInterface.OnClickListener{

    override fun onClick(dialog: DialogInterface, which: Int) {
        if(Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            FileUtils.deleteAllInDir(Utils.getApp().externalCacheDir)
        }
        FileUtils.deleteAllInDir(Utils.getApp().cacheDir)

        ToastUtils.showShort(R.string.app_clear_cache)
        dialog.dismiss()
    }
}
