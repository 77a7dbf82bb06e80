/*
 * Binds each MedicalInfo to a list row with its name, specification, a days-until-stale label, an
 * expired badge and a Glide thumbnail. MedicalListFragment drives the load-more module this
 * adapter carries.
 */
package app.medical.list

import android.widget.ImageView
import app.util.getString
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.MedicalInfo
import java.text.SimpleDateFormat
import java.util.Locale

class MedicalInfoAdapter :
    BaseQuickAdapter<MedicalInfo, BaseViewHolder>(R.layout.list_item_medical_info),
    LoadMoreModule {
    /**
     * Both the stale date and now are parsed with the day-only format, so times of day drop out. A
     * stale date three days ahead gives 3; one two days past gives -2, shown as 2 in the expired
     * text.
     */
    override fun convert(holder: BaseViewHolder, item: MedicalInfo) {
        // whole days between today and the stale date
        val stale = item.staleDatedTime?.let {
            val dateNow = TimeUtils.millis2String(System.currentTimeMillis(), dateFormat)
            (TimeUtils.string2Millis(it, dateFormat) - TimeUtils.string2Millis(dateNow, dateFormat)) / TimeConstants.DAY
        }
        val format = when {
            stale == null -> getString(R.string.data_empty)
            // Zero or more days uses the recent text, and a null from getString falls back to the
            // empty-data text.
            stale >= 0 -> getString(R.string.stale_dated_recent, stale) ?: getString(R.string.data_empty)
            else -> getString(R.string.stale_dated_expired, -stale) ?: getString(R.string.data_empty)
        }
        holder.setText(R.id.tv_medical_info_name, item.name)
            .setText(R.id.tv_medical_info_index, item.specification)
            .setText(R.id.tv_medical_info_stale_dated, format)
            .setGone(
                R.id.iv_medical_info_expired, item.staleDated == null || 1 != item.staleDated
            )
        Glide.with(context)
            .load(item.img)
            .placeholder(R.mipmap.img_missing_normal)
            .into(holder.getView<ImageView>(R.id.iv_medical_info_thumb))
    }

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
}
