/*
 * Derives each cell's column from its adapter position, which holds only when every item spans one
 * column.
 */
package app.feature.me

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/**
 * Even spacing between the cells of a grid of [spanCount] columns (the Me tab's menu): every cell
 * gets the same share of the gap between columns, and every row but the first a gap above it.
 */
class SpacingDecoration(private val spanCount: Int, private val spacePx: Int = SizeUtils.dp2px(8f)) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        // With spanCount 3 and spacePx 9, columns get left/right 0/6, 3/3 and 6/0. One column's
        // right plus the next one's left is always spacePx, because the same rounded term is
        // subtracted and then added.
        outRect.left = column * spacePx / spanCount
        outRect.right = spacePx - (column + 1) * spacePx / spanCount
        outRect.top = if (position >= spanCount) spacePx else 0
    }
}
