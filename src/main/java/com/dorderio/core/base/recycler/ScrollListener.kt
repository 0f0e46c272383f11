package com.dorderio.core.base.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks the [recycler] for its next page once the last rows come into view. */
open class ScrollListener<T>(val recycler: Recycler<T>) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val last = manager.findLastVisibleItemPosition()
        if (last != RecyclerView.NO_POSITION && last >= manager.itemCount - 1 - THRESHOLD)
            recycler.loadMore()
    }

    companion object {
        /** Rows left below the last visible one when the next page is asked for. */
        const val THRESHOLD = 3
    }
}
