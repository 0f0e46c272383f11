/*
 * Adds spacing before every item but the first, on the leading side: the top in a vertical list,
 * and the left, or the right in a right-to-left layout, in a horizontal one.
 */
package com.dorderio.core.base.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Puts [spacing] pixels between the items of [recycler], along the direction its list runs. */
class SpacingDecoration(private val recycler: Recycler<*>, private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position <= 0 || position >= recycler.items.size) return
        // Any layout manager that is not linear is treated as vertical.
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        if (horizontal) {
            if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) outRect.right = spacing else outRect.left = spacing
        } else outRect.top = spacing
    }
}
