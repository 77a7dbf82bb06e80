/*
 * Input filter that drops any inserted text that is blank and keeps other insertions as typed.
 */
package app.location

import android.text.InputFilter
import android.text.Spanned

object BlankInputFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        return source.takeIf { !it.isNullOrBlank() } ?: ""
    }
}
