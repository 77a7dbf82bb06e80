/*
 * Compares an old and a new snapshot of plan rows for DiffUtil, which reads both sizes first and
 * then asks only about positions inside them, so get stays within range.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.renmevo.medicalkit.data.model.PlanProjectInfo

/**
 * Same-item and same-content checks read only date, details id, details timeStr and details state,
 * so other field changes do not rebind a row.
 */
class PlanProjectDiffCallback(
    private val oldList: List<PlanProjectInfo>?,
    private val newList: List<PlanProjectInfo>?
) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldInfo = oldList?.get(oldItemPosition)
        val newInfo = newList?.get(newItemPosition)
        // Items match when both references are the same, or when date and details id both agree.
        return oldInfo === newInfo || oldInfo?.date == newInfo?.date && oldInfo?.details?.id == newInfo?.details?.id
    }

    /**
     * DiffUtil asks this only for a pair that areItemsTheSame accepted. For example, same date and
     * id with timeStr "08:00" now "09:00" gives false, so that row is rebound in place, not
     * removed and reinserted.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList?.get(oldItemPosition)?.details?.timeStr == newList?.get(newItemPosition)?.details?.timeStr &&
                oldList?.get(oldItemPosition)?.details?.state == newList?.get(newItemPosition)?.details?.state

    /**
     * A null list counts as empty, so get is never called on it.
     */
    override fun getOldListSize(): Int = oldList?.size ?: 0
    override fun getNewListSize(): Int = newList?.size ?: 0
}
