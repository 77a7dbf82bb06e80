/*
 * Shared helpers for the kit tests: reading the latest toast or dialog text and getting a laid-out
 * RecyclerView row.
 */
package com.renmevo.medicalkit.kits

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The text of the last toast (blankj's ToastUtils shows it on the next turn of the main looper, in its own view). */
fun shownToast(): String? {
    // Idling first lets a toast that was only posted be shown before it is read.
    shadowOf(Looper.getMainLooper()).idle()
    return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()
}

fun dialogText(id: Int): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

/** The row at [position], after laying the list out on a phone-sized screen. */
fun row(list: RecyclerView, position: Int): View {
    // Rows exist only after an exact measure and layout; the !! fails if position was not laid
    // out.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}
