/*
 * Picks each row's layout from its item's itemType. Layout ids are registered per type in
 * layoutIdMap, and view holders are built from the registered id; a type with no layout fails.
 */
package e.b.a.a.a

import android.util.SparseIntArray
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, VH : BaseViewHolder> : BaseQuickAdapter<T, VH> {
    /**
     * Not synchronised; the map is created on first access without locking.
     */
    val layoutIdMap: SparseIntArray by lazy(LazyThreadSafetyMode.NONE) { SparseIntArray() }

    /**
     * The base class gets layout id 0, because layouts are looked up per view type in layoutIdMap.
     */
    constructor() : super(0, null)
    constructor(data: MutableList<T>) : super(0, data)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layoutResId = layoutIdMap[viewType]
        // SparseIntArray returns 0 for missing keys, so 0 means the view type was never
        // registered.
        require(layoutResId != 0) {
            "ViewType: $viewType found layoutResId，please use addItemType() first!"
        }
        return createBaseViewHolder(parent, layoutResId)
    }

    override fun getDefItemViewType(position: Int): Int {
        // Each item supplies its own type, which must have a layout registered.
        return data[position].itemType
    }
}
