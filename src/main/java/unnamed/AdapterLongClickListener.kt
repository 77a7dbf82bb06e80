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
                val viewHolder1 = viewHolder as BaseViewHolder
                val position1 = viewHolder1.adapterPosition
                // Holders not yet laid out or already removed report NO_POSITION; returning false
                // leaves the long click unconsumed.
                if (position1 == RecyclerView.NO_POSITION) {
                    return false
                }
                val adapter1 = adapter as BaseQuickAdapter<*, *>
                // When a header layout exists one is subtracted, so adapter position 3 becomes item position
                // 2.
                val position = position1 - if (adapter1.hasHeaderLayout()) 1 else 0
                val longClickListener = adapter1.getOnItemLongClickListener()
                // With no listener set this returns false, so the long click is not consumed.
                return longClickListener != null && longClickListener.onItemLongClick(adapter1, v, position)
            }
            1 -> {
                val viewHolder2 = viewHolder as BaseViewHolder
                val position2 = viewHolder2.adapterPosition
                if (position2 == RecyclerView.NO_POSITION) {
                    return false
                }
                val adapter2 = adapter as BaseQuickAdapter<*, *>
                val position = position2 - if (adapter2.hasHeaderLayout()) 1 else 0
                // Same as type 0 but reads the item-child long-click listener instead of the item one.
                val longClickListener = adapter2.getOnItemChildLongClickListener()
                return longClickListener != null && longClickListener.onItemChildLongClick(adapter2, v, position)
            }
            else -> throw NullPointerException()
        }
    }
}
