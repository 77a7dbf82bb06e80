/*
 * Fills pharmacy_item rows from PharmacyInfo, showing each pharmacy's macName and its ready-made
 * showDistance text. LoadMoreModule gives this adapter the library's load-more support for paging.
 */
package app.pharmacy

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PharmacyInfo

class PharmacyAdapter : BaseQuickAdapter<PharmacyInfo, BaseViewHolder>(R.layout.pharmacy_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PharmacyInfo) {
        holder.setText(R.id.tv_pharmacy_name, item.macName)
            .setText(R.id.distance, item.showDistance)
    }
}
