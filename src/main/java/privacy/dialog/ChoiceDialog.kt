/*
 * Shows a centered confirmation dialog with a title, an image, a message and up to two buttons.
 * Each setter stores its resources and returns the dialog for chaining. If the dialog is already
 * showing it re-renders at once through refresh; otherwise onStart renders it when shown. The
 * button texts decide whether each button and the divider between them appear.
 */
package privacy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.renmevo.medicalkit.R

class ChoiceDialog(context: Context) : Dialog(context, 2131821225) {
    private var titleRes: Int? = null
    private var imageRes: Int? = null
    private var messageRes: Int? = null
    private var cancelTextRes: Int? = null
    private var sureTextRes: Int? = null
    private var cancelListener: DialogInterface.OnClickListener? = null
    private var sureListener: DialogInterface.OnClickListener? = null

    /**
     * Same effect as setCancel, except that the listener may be left out.
     */
    fun setCancelText(@StringRes cancelText: Int?, listener: DialogInterface.OnClickListener? = null) = apply {
        cancelTextRes = cancelText
        cancelListener = listener
        // Re-render only while visible; before that, onStart does the rendering.
        if (isShowing) refresh()
    }

    fun setContent(@StringRes titleRes: Int, imageRes: Int, messageRes: Int) = apply {
        this.titleRes = titleRes
        this.imageRes = imageRes
        this.messageRes = messageRes
        if (isShowing) refresh()
    }

    fun setCancel(@StringRes cancelText: Int?, listener: DialogInterface.OnClickListener?) = apply {
        cancelTextRes = cancelText
        cancelListener = listener
        if (isShowing) refresh()
    }

    fun setSure(@StringRes sureText: Int?, listener: DialogInterface.OnClickListener?) = apply {
        sureTextRes = sureText
        sureListener = listener
        if (isShowing) refresh()
    }

    /** Shows an outcome: title, icon and message (the deploy dialog's result). */
    fun showResult(@StringRes titleRes: Int, imageRes: Int, @StringRes messageRes: Int) =
        setContent(titleRes, imageRes, messageRes)

    /** The one button under an outcome. */
    fun setConfirmButton(@StringRes textRes: Int, listener: DialogInterface.OnClickListener?) = setSure(textRes, listener)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427403)
        window?.setGravity(Gravity.CENTER)

        //取消
        findViewById<TextView>(R.id.tv_dialog_choose_cancel).setOnClickListener {
            // The listener's which argument is the button's view id, not a position; cancel then
            // dismisses.
            cancelListener?.onClick(this, R.id.tv_dialog_choose_cancel)
            dismiss()
        }
        //确认
        findViewById<TextView>(R.id.tv_dialog_choose_sure).setOnClickListener {
            // The confirm button does not dismiss; the listener must close the dialog itself if
            // needed.
            sureListener?.onClick(this, R.id.tv_dialog_choose_sure)
        }
    }


    override fun onStart() {
        super.onStart()
        refresh()
    }


    private fun refresh() {
        // A null title, image or message leaves whatever the view already shows.
        titleRes?.let {
            findViewById<TextView>(R.id.tv_dialog_choose_title).setText(it)
        }
        imageRes?.let {
            findViewById<ImageView>(R.id.iv_dialog_choose_img).setImageResource(it)
        }
        messageRes?.let {
            findViewById<TextView>(R.id.tv_dialog_choose_message).setText(it)
        }
        findViewById<TextView>(R.id.tv_dialog_choose_cancel).apply {
            cancelTextRes?.let {
                this.setText(it)
            }
            // A null text hides the button, so passing null to setCancel or setSure removes it.
            visibility = if (cancelTextRes == null) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_dialog_choose_sure).apply {
            sureTextRes?.let {
                setText(it)
            }
            visibility = if (sureTextRes == null) View.GONE else View.VISIBLE
        }

        // The divider shows only when both buttons are visible; for example, showResult with only
        // setConfirmButton leaves it hidden.
        if (sureTextRes != null && cancelTextRes != null) {
            findViewById<View>(R.id.v_dialog_choose_vertical).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.v_dialog_choose_vertical).visibility = View.GONE
        }
    }
}
