/*
 * Tells DiffUtil how to compare two FamilyInfo lists, either of which may be null and is then
 * treated as empty. Items match by reference or by id, and contents match only when all seven
 * displayed fields are equal.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.renmevo.medicalkit.data.model.FamilyInfo

class FamilyDiffCallback(private val oldList: List<FamilyInfo>?, private val newList: List<FamilyInfo>?) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList?.size ?: 0

    override fun getNewListSize(): Int =newList?.size ?: 0

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // The reference check comes first and the id check second, so two items with null ids also
        // count as the same item.
        return  oldList?.get(oldItemPosition) === newList?.get(newItemPosition) || oldList?.get(oldItemPosition)?.id == newList?.get(newItemPosition)?.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // If the old item exists, the first differing field returns false. If it is null, the rows
        // are equal only when the new item is null too.
        return  oldList?.get(oldItemPosition)?.run {
            when {
                name != newList?.get(newItemPosition)?.name -> false
                wechatImg != newList?.get(newItemPosition)?.wechatImg -> false
                headPortrait != newList?.get(newItemPosition)?.headPortrait -> false
                shareMacState != newList?.get(newItemPosition)?.shareMacState -> false
                shareProjectState != newList?.get(newItemPosition)?.shareProjectState -> false
                isCreator != newList?.get(newItemPosition)?.isCreator -> false
                number != newList?.get(newItemPosition)?.number -> false
                else -> true
            }
        } ?: (newList?.get(newItemPosition) == null)
    }
}
