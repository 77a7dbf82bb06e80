/*
 * Fills kit_simple_item rows from a list of KitInfo, setting each kit's name into
 * tv_kit_simple_name for a compact kit list.
 */
package app.plan2

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.KitInfo
import com.chad.library.adapter.base.BaseQuickAdapter

class KitSimpleAdapter : BaseQuickAdapter<KitInfo, BaseViewHolder>(R.layout.kit_simple_item) {

    override fun convert(holder: BaseViewHolder, item: KitInfo) {
        holder.setText(R.id.tv_kit_simple_name, item.name)
    }
}
