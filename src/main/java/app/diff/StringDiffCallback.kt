/*
 * Lets DiffUtil compare two nullable string lists, treating a null list as having size zero.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil

class StringDiffCallback(
    private val oldList: List<String>?,
    private val newList: List<String>?
) : DiffUtil.Callback() {
    /**
     * Identity is the string's value, so an edited string shows up as a removal plus an insertion
     * rather than as a change.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList?.get(oldItemPosition) == newList?.get(newItemPosition)

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList?.get(oldItemPosition) == newList?.get(newItemPosition)

    override fun getOldListSize(): Int = oldList?.size ?: 0
    override fun getNewListSize(): Int = newList?.size ?: 0
}
