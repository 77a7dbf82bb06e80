package app.kit.wifi

import android.content.DialogInterface

/**
 * Marks the shared binder as confirmed, then closes the dialog.
 */
object ConfirmDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        WifiSocketBinder.instance.confirmed = true
        dialog.dismiss()
    }
}
