/*
 * Opens an image picker with ACTION_PICK. On RESULT_OK it returns the chosen item's URI from the
 * result intent; cancellation or a missing intent gives null. The contract keeps no state between
 * calls.
 */
package photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.blankj.utilcode.util.LogUtils

class PickPhotoContract : ActivityResultContract<Unit, Uri?>() {

    override fun createIntent(context: Context, input: Unit): Intent {
        return Intent(Intent.ACTION_PICK).setType("image/*")
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        LogUtils.d("pick photo result: ${intent?.data}")
        return when (resultCode) {
            Activity.RESULT_OK -> intent?.data
            else -> null
        }
    }

}
