/*
 * Launches the system crop action on a picture and reports where the cropped image was asked to be
 * written. createIntent picks the destination and stores it in outputUri: the caller's URI, else a
 * new DCIM MediaStore entry on Android Q and later, else a cache file. parseResult returns that
 * stored URI on RESULT_OK instead of reading the result intent. The instance therefore carries
 * state between the two calls, and each launch replaces the saved URI.
 */
package photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.contentValuesOf
import androidx.activity.result.contract.ActivityResultContract
import com.blankj.utilcode.util.LogUtils
import java.io.File

/**
 * 裁剪图片 Contract
 */
class CropPhotoContract : ActivityResultContract<CropOptions, Uri?>() {

    private var outputUri: Uri? = null

    override fun createIntent(context: Context, input: CropOptions): Intent {
        val contentResolver = context.contentResolver
        // Falls back to JPEG when the resolver cannot tell the type.
        val imageType = (contentResolver.getType(input.uri) ?: "image/jpeg")
        // For example, image/png yields a name like <millis>.png; a type with no known extension
        // gets .jpg.
        val fileName = "${System.currentTimeMillis()}.${MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(imageType) ?: "jpg"}"
        val outputUri = input.outputUri ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val contentValues = contentValuesOf(
                MediaStore.MediaColumns.DISPLAY_NAME to fileName,
                MediaStore.MediaColumns.MIME_TYPE to imageType,
                MediaStore.MediaColumns.RELATIVE_PATH to Environment.DIRECTORY_DCIM
            )
            // insert can return null. In that case EXTRA_OUTPUT is null and no write grant is
            // made.
            contentResolver.insert(contentUri, contentValues)
        } else {
            // Throws NullPointerException when external storage is unavailable.
            val outputFile = File(context.externalCacheDir!!.absolutePath, fileName)
            Uri.fromFile(outputFile)
        }
        this.outputUri = outputUri
        // The read flag lets the crop activity open the source URI given as data.
        return Intent("com.android.camera.action.CROP")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .setDataAndType(input.uri, imageType)
            .putExtra("outputX", input.outputX)
            .putExtra("outputY", input.outputY)
            .putExtra("aspectX", input.aspectX)
            .putExtra("aspectY", input.aspectY)
            .putExtra("scale", input.scale)
            .putExtra("crop", input.crop)
            .putExtra("circleCrop", false)
            .putExtra("return-data", input.returnData)
            .putExtra("noFaceDetection", input.noFaceDetection)
            .putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            .putExtra("outputFormat", input.outputFormat)
            // Each crop activity gets write permission on the output URI, so it can save there.
            .also { intent ->
                outputUri?.let { uri ->
                    context.packageManager.queryIntentActivities(intent, 0).forEach {
                        context.grantUriPermission(it.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    }
                }
            }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        LogUtils.d("crop photo outputUri : $outputUri")
        return when (resultCode) {
            // Returns the stored destination, which is null when the MediaStore insert failed.
            Activity.RESULT_OK -> outputUri
            else -> null
        }
    }

}
