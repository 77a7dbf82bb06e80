/*
 * Fills kit_item rows from a list of KitInfo for a RecyclerView, setting only each kit's name into
 * the name view.
 */
package app.kit

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.KitInfo
import com.chad.library.adapter.base.BaseQuickAdapter

class KitAdapter : BaseQuickAdapter<KitInfo, BaseViewHolder>(R.layout.kit_item) {

    override fun convert(holder: BaseViewHolder, item: KitInfo) {
        holder.setText(R.id.name, item.name)
    }
}
