package app.util

import androidx.annotation.StringRes
import com.blankj.utilcode.util.StringUtils

/** The string resource with this id, formatted with [args]. */
fun Int.getString(vararg args: Any?): String = StringUtils.getString(this, *args)

/** The text of a string resource, formatted with the args when there are any. */
fun getString(@StringRes id: Int, vararg args: Any?): String? = StringUtils.getString(id, *args)
