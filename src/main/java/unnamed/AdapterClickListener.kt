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
                val viewHolder1 = viewHolder as BaseViewHolder
                val position2 = viewHolder1.adapterPosition
                // A holder without a position drops the click.
                if (position2 == RecyclerView.NO_POSITION) {
                    return
                }
                val adapter1 = adapter as BaseQuickAdapter<*, *>
                // When a header layout exists one is subtracted, so adapter position 3 becomes item position
                // 2.
                val position = position2 - if (adapter1.hasHeaderLayout()) 1 else 0
                val clickListener = adapter1.getOnItemClickListener()
                // With no listener set the click does nothing.
                clickListener?.onItemClick(adapter1, v, position)
            }
            1 -> {
                val viewHolder2 = viewHolder as BaseViewHolder
                val position4 = viewHolder2.adapterPosition
                if (position4 == RecyclerView.NO_POSITION) {
                    return
                }
                val adapter2 = adapter as BaseQuickAdapter<*, *>
                val position = position4 - if (adapter2.hasHeaderLayout()) 1 else 0
                // Same as type 0 but reads the item-child listener instead of the item one.
                val clickListener = adapter2.getOnItemChildClickListener()
                clickListener?.onItemChildClick(adapter2, v, position)
            }
            else -> throw NullPointerException()
        }
    }
}
