package app.pharmacy

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PharmacyInfo

class PharmacyAdapter : e.b.a.a.a.c<PharmacyInfo, BaseViewHolder>(R.layout.pharmacy_item), e.b.a.a.a.a.c {
    override fun u(holder: BaseViewHolder, item: PharmacyInfo) {
        // Shows macName as the title and showDistance exactly as given, with no formatting here.
        holder.setText(R.id.tv_pharmacy_name, item.macName)
            .setText(R.id.distance, item.showDistance)
    }
}
