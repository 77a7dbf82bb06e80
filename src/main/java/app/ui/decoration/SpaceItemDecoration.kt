/*
 * Each item gets space after it, and only the first gets space before it, so neighbours are
 * separated once, not twice.
 */
package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [space] pixels between the items of a list laid out in [orientation]
 * (RecyclerView.VERTICAL or HORIZONTAL); with [includeEdge] also before the first and after the last.
 */
class SpaceItemDecoration(private val orientation: Int, private val space: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = position == state.itemCount - 1
        // Vertical, space 8, three items: without includeEdge the tops are 0, 0, 0 and the bottoms
        // 8, 8, 0; with it the first top is 8 and the bottoms are 8, 8, 8.
        val before = if (position == 0 && !includeEdge) 0 else if (position == 0) space else 0
        val after = if (last && !includeEdge) 0 else space
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, before, 0, after) else outRect.set(before, 0, after, 0)
    }
}
