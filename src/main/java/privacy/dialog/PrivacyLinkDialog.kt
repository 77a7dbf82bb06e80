/*
 * Shows a centered dialog that presents linkText inside a formatted message and lets the user copy
 * it. linkText must be set before show, because onStart builds the message from it.
 */
package privacy.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils

class PrivacyLinkDialog(context: Context) : Dialog(context, 2131821225) {
    var linkText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427404)
        window?.setGravity(Gravity.CENTER)

        //取消
        findViewById<TextView>(R.id.tv_dialog_link_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_dialog_link_sure).setOnClickListener {
            //将文本内容放到系统剪贴板里。
            val cm: ClipboardManager =
                    Utils.getApp()
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only the raw linkText is copied, not the formatted message; the clipboard is reached
            // through the application context from Utils.
            cm.setPrimaryClip(ClipData.newPlainText("simple text", linkText))
            ToastUtils.showShort(2131755090)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()

        // The format string receives three arguments with linkText second, and the result is
        // parsed as HTML, so markup in the resource or in linkText is rendered.
        findViewById<TextView>(R.id.tv_dialog_link_message).text = Html.fromHtml(StringUtils.getString(2131755133,
                "【淘宝】",
                linkText,
                "「示例店铺 示例商品」"))
    }
}
