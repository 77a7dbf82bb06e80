package app.util

import com.blankj.utilcode.util.StringUtils

/** The string resource with this id, formatted with [args]. */
fun Int.getString(vararg args: Any?): String = StringUtils.getString(this, *args)
