package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Click listener of a view holder; [type] selects which click listener of the
 * adapter gets the item position, the header offset taken off.
 */
class AdapterClickListener(val type: Int, val adapter: Any, val viewHolder: Any) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val holder = viewHolder as BaseViewHolder
                val adapterPosition = holder.adapterPosition
                // A holder without a position drops the click.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return
                }
                val quickAdapter = adapter as BaseQuickAdapter<*, *>
                // When a header layout exists one is subtracted, so adapter position 3 becomes item position
                // 2.
                val position = adapterPosition - if (quickAdapter.hasHeaderLayout()) 1 else 0
                val clickListener = quickAdapter.getOnItemClickListener()
                // With no listener set the click does nothing.
                clickListener?.onItemClick(quickAdapter, v, position)
            }
            1 -> {
                val holder = viewHolder as BaseViewHolder
                val adapterPosition = holder.adapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return
                }
                val quickAdapter = adapter as BaseQuickAdapter<*, *>
                val position = adapterPosition - if (quickAdapter.hasHeaderLayout()) 1 else 0
                // Same as type 0 but reads the item-child listener instead of the item one.
                val clickListener = quickAdapter.getOnItemChildClickListener()
                clickListener?.onItemChildClick(quickAdapter, v, position)
            }
            else -> throw NullPointerException()
        }
    }
}
