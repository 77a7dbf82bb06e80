package app.plan2

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import app.ui.adapter.c

// 需要传入布局 ID
class PlanStringAdapter : c<String, BaseViewHolder>(R.layout.plan_string_item) {
    // 绑定 item 数据
    override fun u(holder: BaseViewHolder, item: String) {
        // Each list entry is a plain string, shown as is.
        holder.setText(R.id.tv_plan_string, item)
    }
}
