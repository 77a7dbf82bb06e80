package app.lib.util.common

import com.blankj.utilcode.util.TimeUtils
import java.text.DateFormat

/**
 * Date text to and from milliseconds, in the format the caller gives.
 */
object DateUtils {

    /** Milliseconds of the date text, or -1 when it does not parse. */
    @JvmStatic
    fun parseMillis(time: String, format: DateFormat): Long = TimeUtils.string2Millis(time, format)

    @JvmStatic
    fun format(millis: Long, format: DateFormat): String = TimeUtils.millis2String(millis, format)
}
