/*
 * List adapter that binds each KitInfo to one include_kit row, showing only its name in the view
 * with id name.
 */
package app.kit.info

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.KitInfo

/**
 * The adapter starts with a null list, so rows appear only once data is given to it.
 */
class KitInfoAdapter : BaseQuickAdapter<KitInfo, BaseViewHolder>(R.layout.include_kit, null) {
    override fun convert(holder: BaseViewHolder, item: KitInfo) {
        holder.setText(R.id.name, item.name)
    }
}
