/*
 * Holds the three strings a banner row shows. The secondary constructor builds them from
 * PlanCurrentInfo, using an empty name when no project is set and mapping state 1, state 2 and any
 * other value to string resources.
 */
package banner

import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PlanCurrentInfo
import com.blankj.utilcode.util.StringUtils

class PlanItem(
    val name: String,
    val time: String,
    val state: String
) {

    constructor(currentInfo: PlanCurrentInfo) : this(
        currentInfo.consumerProject?.name ?: "",
        currentInfo.takeMedicineDate,
        when(currentInfo.state) {
            1 -> StringUtils.getString(R.string.not_taking)
            2 -> StringUtils.getString(R.string.has_been_taking)
            else -> StringUtils.getString(R.string.the_overture)
        }
    )

}
