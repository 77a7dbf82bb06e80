package photo

import android.net.Uri

/**
 * Input of [CropPhotoContract]: the picture to crop and the extras of the system crop intent. A null outputUri lets
 * the contract choose where the cropped picture goes.
 */
data class CropOptions(
    val uri: Uri,
    val outputUri: Uri? = null,
    val outputX: Int = 300,
    val outputY: Int = 300,
    val aspectX: Int = 1,
    val aspectY: Int = 1,
    val scale: Boolean = true,
    val crop: String = "true",
    val returnData: Boolean = false,
    val noFaceDetection: Boolean = true,
    val outputFormat: String = "JPEG"
)
