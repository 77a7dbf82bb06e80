package app.lib.util.common

import com.blankj.utilcode.util.SizeUtils

/** This many dp in pixels. */
fun Float.dip2px(): Int = SizeUtils.dp2px(this)
