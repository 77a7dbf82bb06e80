/*
 * DiffUtil callback for MedicalInfo lists in which a null list counts as empty. Items match by
 * reference or by id, and contents are equal only when name, barCode, specification,
 * staleDatedTime and staleDated all agree.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.renmevo.medicalkit.data.model.MedicalInfo

class MedicalDiffCallback(private val oldList: List<MedicalInfo>?, private val newList: List<MedicalInfo>?) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList?.size ?: 0

    override fun getNewListSize(): Int =newList?.size ?: 0

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList?.get(oldItemPosition) === newList?.get(newItemPosition) || oldList?.get(oldItemPosition)?.id == newList?.get(newItemPosition)?.id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldInfo = oldList?.get(oldItemPosition)
        val newInfo = newList?.get(newItemPosition)

        // The fields are checked in order and the first mismatch ends the check, so a change in
        // staleDatedTime or staleDated alone is enough to rebind the row.
        return when {
            oldInfo?.name != newInfo?.name -> false
            oldInfo?.barCode != newInfo?.barCode -> false
            oldInfo?.specification != newInfo?.specification -> false
            oldInfo?.staleDatedTime != newInfo?.staleDatedTime -> false
            oldInfo?.staleDated != newInfo?.staleDated -> false
            else -> true
        }
    }
}
