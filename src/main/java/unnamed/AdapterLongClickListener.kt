package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Long click listener of a view holder; [type] selects which long click listener
 * of the adapter gets the item position, the header offset taken off.
 */
class AdapterLongClickListener(val type: Int, val adapter: Any, val viewHolder: Any) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        when (type) {
            0 -> {
                val holder = viewHolder as BaseViewHolder
                val adapterPosition = holder.adapterPosition
                // Holders not yet laid out or already removed report NO_POSITION; returning false
                // leaves the long click unconsumed.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return false
                }
                val quickAdapter = adapter as BaseQuickAdapter<*, *>
                // When a header layout exists one is subtracted, so adapter position 3 becomes item position
                // 2.
                val position = adapterPosition - if (quickAdapter.hasHeaderLayout()) 1 else 0
                val longClickListener = quickAdapter.getOnItemLongClickListener()
                // With no listener set this returns false, so the long click is not consumed.
                return longClickListener != null && longClickListener.onItemLongClick(quickAdapter, v, position)
            }
            1 -> {
                val holder = viewHolder as BaseViewHolder
                val adapterPosition = holder.adapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return false
                }
                val quickAdapter = adapter as BaseQuickAdapter<*, *>
                val position = adapterPosition - if (quickAdapter.hasHeaderLayout()) 1 else 0
                // Same as type 0 but reads the item-child long-click listener instead of the item one.
                val longClickListener = quickAdapter.getOnItemChildLongClickListener()
                return longClickListener != null && longClickListener.onItemChildLongClick(quickAdapter, v, position)
            }
            else -> throw NullPointerException()
        }
    }
}
