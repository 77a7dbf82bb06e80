/*
 * Launches the camera with a destination URI and hands that URI back on RESULT_OK, or null
 * otherwise. createIntent creates the destination and stores it in outputUri before parseResult
 * reads it, so one instance serves one capture at a time.
 */
package photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.contentValuesOf
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.LogUtils
import java.io.File

/**
 * 拍照 Contract
 */
class TakePhotoContract : ActivityResultContract<Unit, Uri?>() {

    private var outputUri: Uri? = null

    override fun createIntent(context: Context, input: Unit): Intent {
        val fileName = "${System.currentTimeMillis()}.jpg"
        val imageType = "image/jpeg"

        // On Q and later a DCIM MediaStore entry is inserted, which is null if the insert fails.
        // Earlier versions use a file in the external cache, and that path throws
        // NullPointerException when external storage is unavailable.
        outputUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val contentValues = contentValuesOf(
                MediaStore.MediaColumns.DISPLAY_NAME to fileName,
                MediaStore.MediaColumns.MIME_TYPE to imageType,
                MediaStore.MediaColumns.RELATIVE_PATH to Environment.DIRECTORY_DCIM
            )
            context.contentResolver.insert(contentUri, contentValues)
        } else {
            // Must match a FileProvider declared by the app, or getUriForFile throws
            // IllegalArgumentException.
            val authority = context.packageName.plus(".utilcode.fileprovider")
            val outputFile = File(context.externalCacheDir!!.absolutePath, fileName)
            // From Android N, passing a file URI to another app throws FileUriExposedException, so
            // a content URI is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, authority, outputFile)
            } else {
                Uri.fromFile(outputFile)
            }
        }

        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        LogUtils.d("take photo uri : $outputUri")
        return when (resultCode) {
            // Returns the stored destination, not data from the result intent.
            Activity.RESULT_OK -> outputUri
            else -> null
        }
    }

}
