/*
 * Drives the progress dialog owned by MeFragment through a download and, once the downloaded file
 * is confirmed to exist, opens the system package installer on it. onStart shows the dialog at
 * zero, onProgressUpdate passes each value on, and onComplete or onError dismisses it.
 */
package app.feature.me

import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 *
 * 下载监听
 *
 */
class DownloadListener(private val fragment: MeFragment) : app.download.DownloadListener {

    override fun onStart() {
        fragment.progressDialog.show()
        fragment.progressDialog.updateProgress(0.0)
        LogUtils.d(Thread.currentThread(), "onStart")
    }

    override fun onComplete(file: File) {
        LogUtils.d(Thread.currentThread(), "onComplete", file.absolutePath)
        fragment.progressDialog.dismiss()
        // 检查安装包文件是否存在
        val exists = if (file.exists()) {
            true
        } else {
            val absolutePath = file.absolutePath
            val pathFile = if (StringUtils.isSpace(absolutePath)) null else File(absolutePath)
            if (pathFile == null) {
                false
            } else if (pathFile.exists()) {
                true
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val descriptor: AssetFileDescriptor? =
                        Utils.getApp().contentResolver.openAssetFileDescriptor(Uri.parse(absolutePath), "r")
                    if (descriptor == null) {
                        false
                    } else {
                        try {
                            descriptor.close()
                        } catch (e: IOException) {
                        }
                        true
                    }
                } catch (e: FileNotFoundException) {
                    false
                }
            } else {
                false
            }
        }
        // 构建安装 APK 的 Intent
        var intent: Intent? = null
        if (exists) {
            // Before Android N a file URI is used; from N on, FileProvider builds a content URI,
            // and getUriForFile throws if no provider with this authority is declared.
            val uri: Uri? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.fromFile(file)
            } else {
                FileProvider.getUriForFile(Utils.getApp(), Utils.getApp().packageName + ".utilcode.fileprovider", file)
            }
            if (uri != null) {
                val installIntent = Intent(Intent.ACTION_VIEW)
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Grants the installer read access to the content URI.
                    installIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                // NEW_TASK is needed because the installer is started from the application context
                // rather than from an activity.
                intent = installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        intent?.run { Utils.getApp().startActivity(this) }
    }

    override fun onError(file: File) {
        fragment.progressDialog.dismiss()
        LogUtils.d(Thread.currentThread(), "onError", file.absolutePath)
    }

    override fun onProgressUpdate(progress: Double) {
        fragment.progressDialog.updateProgress(progress)
        LogUtils.d(Thread.currentThread(), "onProgressUpdate", progress.toString())
    }
}
