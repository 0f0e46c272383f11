package com.dorderio.core.util

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** Brings the item nearest the centre of a list to its centre once a scroll settles. */
class SnapHelperCompat : LinearSnapHelper() {
    /** A list without a layout manager has no item to snap to. */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?) =
        layoutManager?.let { super.findSnapView(it) }
}
