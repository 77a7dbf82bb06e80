/*
 * Binds each FamilyInfo entry to one list row: title and subtitle text, arrow and share icons, and
 * an avatar. Rows where isOwn() is true differ from other rows in subtitle visibility, arrow
 * direction, share labels, and which share-state value marks an icon as selected.
 */
package app.friend

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.FamilyInfo

class FamilyListAdapter : BaseQuickAdapter<FamilyInfo, BaseViewHolder>(
    R.layout.item_weight_data_preview_title_layout
) {
    override fun convert(helper: BaseViewHolder, item: FamilyInfo) {
        helper.setText(R.id.viewTitle, item.name)
            .setText(R.id.viewSubTitle, item.number.toString())
            .setGone(R.id.viewSubTitle, !item.isOwn() || item.number <= 0)
            .setImageResource(R.id.iv_family_list_item_more, if (item.isOwn()) R.mipmap.ic_arrow_down else R.mipmap.ic_arrow_right)
            .setEnabled(R.id.iv_family_list_item_record, item.hasFamily)
            .setEnabled(R.id.iv_family_list_item_share, item.hasFamily)
            .setText(R.id.viewShareTitle2, if (item.isOwn()) R.string.share_with_my_household else R.string.share_weight_detail_data)
            ?.setText(R.id.viewShareTitle1, if (item.isOwn()) R.string.share_with_my_household_plan else R.string.share_plan)
            ?.setVisible(R.id.iv_family_list_item_more, item.isCreator || item.isOwn())
        // isOwn() rows select the icons when the state is "1" and other rows when it is "2"; any
        // other value, or null, leaves them unselected.
        if (item.isOwn()) {
            helper.getView<ImageView>(R.id.iv_family_list_item_record).isSelected = item.shareProjectState == "1"
            helper.getView<ImageView>(R.id.iv_family_list_item_share).isSelected = item.shareMacState == "1"
        } else {
            helper.getView<ImageView>(R.id.iv_family_list_item_record).isSelected = item.shareProjectState == "2"
            helper.getView<ImageView>(R.id.iv_family_list_item_share).isSelected = item.shareMacState == "2"
        }
        // headPortrait is used first, and wechatImg only when headPortrait is null; the
        // placeholder shows while the image loads.
        Glide.with(context)
            .load(item.headPortrait ?: item.wechatImg)
            .placeholder(R.mipmap.no_network)
            .centerCrop()
            .into(helper.getView<ImageView>(R.id.viewIcon))
    }
}
