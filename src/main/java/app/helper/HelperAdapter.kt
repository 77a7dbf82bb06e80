/*
 * Writes each helper's name into a one-layout list row.
 */
package app.helper

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.HelperInfo
import com.chad.library.adapter.base.BaseQuickAdapter

class HelperAdapter : BaseQuickAdapter<HelperInfo, BaseViewHolder>(R.layout.helper_item) {

    override fun convert(holder: BaseViewHolder, item: HelperInfo) {
        holder.setText(R.id.text, item.name)
        // Copies isSelect onto the view's selected state; a change to isSelect shows only after
        // the item is bound again.
        holder.getView<TextView>(R.id.text).isSelected = item.isSelect
    }

}
