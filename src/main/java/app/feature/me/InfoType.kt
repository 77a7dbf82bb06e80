package app.feature.me

import com.renmevo.medicalkit.R

/**
 * alias holds a string resource ID and img a drawable resource ID; entries keep declaration order,
 * which ordinal and values() follow.
 */
enum class InfoType(val alias: Int, val img: Int) {
    INFO_1(R.string.hint_info_1, R.drawable.ic_me_info_1),
    INFO_2(R.string.hint_info_2, R.drawable.ic_me_info_2),
    INFO_3(R.string.hint_info_3, R.drawable.ic_me_info_3),
    INFO_4(R.string.hint_info_4, R.drawable.ic_me_info_4),
    INFO_5(R.string.hint_info_5, R.drawable.ic_me_info_5),
    INFO_6(R.string.hint_info_6, R.drawable.ic_me_info_6),
    INFO_7(R.string.hint_info_7, R.drawable.ic_me_info_7),
    INFO_8(R.string.hint_info_8, R.drawable.ic_me_info_8),
    INFO_9(R.string.hint_info_9, R.drawable.ic_me_info_9),
    INFO_10(R.string.hint_info_10, R.drawable.ic_me_info_10),
}
