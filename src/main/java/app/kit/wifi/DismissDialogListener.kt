/*
 * Shared, stateless dialog button handler that only dismisses the dialog.
 */
package app.kit.wifi

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
