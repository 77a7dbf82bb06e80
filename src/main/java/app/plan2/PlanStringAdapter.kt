/*
 * Fills plan_string_item rows from a plain list of strings, putting each string unchanged into
 * tv_plan_string.
 */
package app.plan2

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.chad.library.adapter.base.BaseQuickAdapter

// 需要传入布局 ID
class PlanStringAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.plan_string_item) {
    // 绑定 item 数据
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_plan_string, item)
    }
}
