package com.renmevo.medicalkit.feature.medical

import android.net.Uri
import androidx.annotation.StringRes
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.UriUtils
import java.io.File

/** The text of a string resource. */
fun @receiver:StringRes Int.res2String(): String = StringUtils.getString(this)

/** The picture behind a content/file uri as a file (a content uri's bytes are copied to the cache), or null. */
fun Uri?.picturePath(): File? = this?.let { UriUtils.uri2File(it) }
