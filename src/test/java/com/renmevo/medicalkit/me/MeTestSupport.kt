/*
 * Reads the latest Robolectric toast's text, falling back to the android message view inside a
 * toast that carries its own view.
 */
package com.renmevo.medicalkit.me

import android.widget.TextView
import org.robolectric.shadows.ShadowToast

/** The text of the latest toast, whether shown as plain text or in utilcode's own toast view. */
fun toastText(): String? {
    ShadowToast.getTextOfLatestToast()?.let { return it }
    val view = ShadowToast.getLatestToast()?.view ?: return null
    return view.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
