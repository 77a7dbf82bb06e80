/*
 * DiffUtil callback for PharmacyInfo lists keyed by macName rather than id, with a null list
 * counted as empty. Content equality covers address, longitude, latitude, state, startUsing and
 * jl.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.renmevo.medicalkit.data.model.PharmacyInfo

class PharmacyDiffCallback(private val oldList: List<PharmacyInfo>?, private val newList: List<PharmacyInfo>?) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList?.size ?: 0

    override fun getNewListSize(): Int =newList?.size ?: 0

    /**
     * Two entries with the same macName are treated as the same row, so a changed address produces
     * a change event instead of a remove and an insert.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList?.get(oldItemPosition) === newList?.get(newItemPosition) || oldList?.get(oldItemPosition)?.macName == newList?.get(newItemPosition)?.macName

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldInfo = oldList?.get(oldItemPosition)
        val newInfo = newList?.get(newItemPosition)

        return when {
            oldInfo?.address != newInfo?.address -> false
            oldInfo?.longitude != newInfo?.longitude -> false
            oldInfo?.latitude != newInfo?.latitude -> false
            oldInfo?.state != newInfo?.state -> false
            oldInfo?.startUsing != newInfo?.startUsing -> false
            oldInfo?.jl != newInfo?.jl -> false
            else -> true
        }
    }
}
