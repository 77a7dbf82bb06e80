/*
 * One stateless object serves every dialog; cancelled is volatile, so the worker thread that reads
 * it sees this write.
 */
package app.kit.wifi

import android.content.DialogInterface

/**
 * Marks the shared binder as cancelled, then closes the dialog.
 */
object CancelDeployListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        WifiSocketBinder.instance.cancelled = true
        dialog.dismiss()
    }
}
