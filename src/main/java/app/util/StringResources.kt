package app.util

import androidx.annotation.StringRes
import com.blankj.utilcode.util.StringUtils

/** The text of a string resource, formatted with the args when there are any (a file apart from Int.getString: both have one JVM signature). */
fun getString(@StringRes id: Int, vararg args: Any?): String? = StringUtils.getString(id, *args)
