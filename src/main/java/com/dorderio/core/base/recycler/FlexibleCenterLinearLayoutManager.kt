package com.dorderio.core.base.recycler

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A linear list whose rows can each stand in the middle of it: when [centered], the list is padded
 * on both ends by half of what its width leaves beside a row. On a [wideLayout] the rows keep their
 * own size; otherwise a row wider than the list is not padded.
 */
class FlexibleCenterLinearLayoutManager(
    context: Context,
    orientation: Int,
    private val wideLayout: Boolean,
    private val centered: Boolean
) : LinearLayoutManager(context, orientation, false) {
    private var list: RecyclerView? = null

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        list = view
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        list = null
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        val view = list ?: return
        val row = getChildAt(0) ?: return
        if (!centered) return
        val horizontal = orientation == HORIZONTAL
        val free = if (horizontal) width - getDecoratedMeasuredWidth(row) else height - getDecoratedMeasuredHeight(row)
        if (free < 0 && !wideLayout) return
        val side = (free / 2).coerceAtLeast(0)
        if (horizontal && (view.paddingLeft != side || view.paddingRight != side))
            view.post { view.setPadding(side, view.paddingTop, side, view.paddingBottom) }
        else if (!horizontal && (view.paddingTop != side || view.paddingBottom != side))
            view.post { view.setPadding(view.paddingLeft, side, view.paddingRight, side) }
    }
}
