/*
 * Fills plan_item rows from a list of PlanInfo, setting each plan's name into tv_plan_name for
 * display in a RecyclerView.
 */
package app.plan2

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PlanInfo
import com.chad.library.adapter.base.BaseQuickAdapter

class PlanAdapter : BaseQuickAdapter<PlanInfo, BaseViewHolder>(R.layout.plan_item) {

    override fun convert(holder: BaseViewHolder, item: PlanInfo) {
        holder.setText(R.id.tv_plan_name, item.name)
    }
}
