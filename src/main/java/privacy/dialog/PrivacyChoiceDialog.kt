/*
 * Shows a centered privacy consent dialog. Both agreement links open PrivacyActivity over the host
 * activity. The agree and decline buttons record the choice as a boolean in the default SPUtils
 * store, then dismiss.
 */
package privacy.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.privacy.PrivacyActivity

class PrivacyChoiceDialog(private val activity: Activity) : Dialog(activity, 2131821225) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427405)
        window?.setGravity(Gravity.CENTER)
        //用户服务协议
        findViewById<TextView>(R.id.tv_dialog_choose_message_user).setOnClickListener {
            // Both links start the same activity without extras.
            activity.startActivity(Intent(activity, PrivacyActivity::class.java))
        }
        //隐私政策协议
        findViewById<TextView>(R.id.tv_dialog_choose_message_privacy).setOnClickListener {
            activity.startActivity(Intent(activity, PrivacyActivity::class.java))
        }
        //同意授权
        findViewById<TextView>(R.id.tv_dialog_choose_sure).setOnClickListener {
            // Agree and decline write the same key, so the latest answer replaces any earlier one.
            SPUtils.getInstance().put("is_user_privacy", true)
            dismiss()
        }
        //不同意授权
        findViewById<TextView>(R.id.tv_dialog_choose_cancel).setOnClickListener {
            SPUtils.getInstance().put("is_user_privacy", false)
            dismiss()
        }
    }
}
