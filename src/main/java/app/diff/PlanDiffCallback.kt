/*
 * DiffUtil callback for PlanInfo lists in which item identity is by reference only, while id and
 * name form the content check.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.renmevo.medicalkit.data.model.PlanInfo

class PlanDiffCallback(private val oldList: List<PlanInfo>?, private val newList: List<PlanInfo>?) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList?.size ?: 0

    override fun getNewListSize(): Int =newList?.size ?: 0

    /**
     * Only the very same instance counts as the same item, so a freshly loaded list reports every
     * row as removed and reinserted.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList?.get(oldItemPosition) === newList?.get(newItemPosition)

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldInfo = oldList?.get(oldItemPosition)
        val newInfo = newList?.get(newItemPosition)

        return oldInfo?.id == newInfo?.id
                && oldInfo?.name == newInfo?.name
    }
}
