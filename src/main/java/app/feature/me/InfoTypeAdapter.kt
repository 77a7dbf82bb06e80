/*
 * Binds each InfoType constant to one item_me row, with its img as the icon and its alias as the
 * label.
 */
package app.feature.me

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R

/**
 * One row per InfoType constant, in declaration order. It is copied into a mutable list because
 * the adapter takes ownership of its data list.
 */
class InfoTypeAdapter : BaseQuickAdapter<InfoType, BaseViewHolder>(R.layout.item_me, InfoType.values().toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: InfoType) {
        // convert runs on every bind, recycled holders included, so both views are set each time.
        with(item) {
            holder.setImageResource(R.id.iv_item_me_img, img).setText(R.id.tv_item_me_name, alias)
        }
    }
}
