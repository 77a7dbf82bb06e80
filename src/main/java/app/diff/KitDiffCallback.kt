/*
 * DiffUtil callback for KitInfo lists in which a null list counts as empty. Items match by
 * reference or by id, and only name, state and aly decide whether a row needs rebinding.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.renmevo.medicalkit.data.model.KitInfo

class KitDiffCallback(private val oldList: List<KitInfo>?, private val newList: List<KitInfo>?) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList?.size ?: 0

    override fun getNewListSize(): Int =newList?.size ?: 0

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList?.get(oldItemPosition) === newList?.get(newItemPosition) || oldList?.get(oldItemPosition)?.id == newList?.get(newItemPosition)?.id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldInfo = oldList?.get(oldItemPosition)
        val newInfo = newList?.get(newItemPosition)

        // With safe calls, two null items compare as equal because each field compares null with
        // null.
        return oldInfo?.name == newInfo?.name
                && oldInfo?.state == newInfo?.state
                && oldInfo?.aly == newInfo?.aly
    }
}
