/*
 * Pairs each constant with two Int resource ids from R: alias refers to a string resource and img
 * to a drawable resource. Constants keep their declaration order, which sets their ordinal values.
 */
package app.feature.me

import com.renmevo.medicalkit.R

enum class InfoType(val alias: Int, val img: Int) {
    KIT(R.string.hint_info_1, R.drawable.ic_me_info_1),
    PICKUP_MEDICINE(R.string.hint_info_2, R.drawable.ic_me_info_2),
    HELPER(R.string.hint_info_3, R.drawable.ic_me_info_3),
    FAMILY_LIST(R.string.hint_info_4, R.drawable.ic_me_info_4),
    UPDATE(R.string.hint_info_5, R.drawable.ic_me_info_5),
    SETTING(R.string.hint_info_6, R.drawable.ic_me_info_6),
    CACHE(R.string.hint_info_7, R.drawable.ic_me_info_7),
    FEED_BACK(R.string.hint_info_8, R.drawable.ic_me_info_8),
    ABOUT(R.string.hint_info_9, R.drawable.ic_me_info_9),
    PRIVACY(R.string.hint_info_10, R.drawable.ic_me_info_10),
}
