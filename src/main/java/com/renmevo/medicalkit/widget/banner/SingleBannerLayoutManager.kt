package com.renmevo.medicalkit.widget.banner

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays a banner's items out in one horizontal row, one full-width item at a time; BannerAdapter
 * scrolls it on to currentPosition() + 1.
 */
class SingleBannerLayoutManager(context: Context?) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

    /** The item now shown (the first one visible while a scroll is under way). */
    fun currentPosition(): Int = findFirstVisibleItemPosition().coerceAtLeast(0)
}
