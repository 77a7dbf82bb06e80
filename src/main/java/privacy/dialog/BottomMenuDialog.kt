/*
 * Shows a bottom-anchored menu with a title, up to three optional items and a cancel entry.
 * Callers set resources through configure before showing. onCreate wires the clicks, and onStart
 * applies text and visibility. Changes made while the dialog is visible are not applied until it
 * starts again.
 */
package privacy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.renmevo.medicalkit.R

class BottomMenuDialog(context: Context) : Dialog(context, 2131821223) {
    var titleRes: Int? = null
    var oneTextRes: Int? = null
    var twoTextRes: Int? = null
    var threeTextRes: Int? = null
    var clickListener: DialogInterface.OnClickListener? = null


    /**
     * Returns the same dialog so the call can be chained into show(); items that are left out stay
     * null and are hidden.
     */
    fun configure(@StringRes titleRes: Int,
                  @StringRes oneTextRes: Int? = null,
                  @StringRes twoTextRes: Int? = null,
                  @StringRes threeTextRes: Int? = null,
                  clickListener: DialogInterface.OnClickListener) =
            apply {
                this.titleRes = titleRes
                this.oneTextRes = oneTextRes
                this.twoTextRes = twoTextRes
                this.threeTextRes = threeTextRes
                this.clickListener = clickListener
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427401)
        window?.setGravity(Gravity.BOTTOM)

        //菜单一
        findViewById<TextView>(R.id.tv_dialog_bottom_one).setOnClickListener {
            // The listener receives this dialog and the 1-based item position, then the menu
            // closes.
            clickListener?.onClick(this, 1)
            dismiss()
        }
        //菜单二
        findViewById<TextView>(R.id.tv_dialog_bottom_two).setOnClickListener {
            clickListener?.onClick(this, 2)
            dismiss()
        }
        //菜单三
        findViewById<TextView>(R.id.tv_dialog_bottom_three).setOnClickListener {
            clickListener?.onClick(this, 3)
            dismiss()
        }
        //取消
        findViewById<TextView>(R.id.tv_dialog_bottom_cancel).setOnClickListener {
            // Cancel only closes the dialog; the listener is not called.
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // With no title resource, the layout's own title text is kept.
        titleRes?.let {
            findViewById<TextView>(R.id.tv_dialog_bottom_title).setText(it)
        }
        // A null resource hides its item; for example, configure(title, one, two) leaves the third
        // item gone.
        findViewById<TextView>(R.id.tv_dialog_bottom_one).visibility = if (oneTextRes == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_dialog_bottom_two).visibility = if (twoTextRes == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_dialog_bottom_three).visibility = if (threeTextRes == null) View.GONE else View.VISIBLE
        oneTextRes?.let {
            findViewById<TextView>(R.id.tv_dialog_bottom_one).setText(it)
        }
        twoTextRes?.let {
            findViewById<TextView>(R.id.tv_dialog_bottom_two).setText(it)
        }
        threeTextRes?.let {
            findViewById<TextView>(R.id.tv_dialog_bottom_three).setText(it)
        }
    }
}
