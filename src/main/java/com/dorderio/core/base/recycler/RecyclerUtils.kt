package com.dorderio.core.base.recycler

/** Cells that a view shows by position: a list's rows, the cells of an editor's action bar. */
interface ItemCells {
    /** Shows the cell at [position] anew. */
    fun notifyItemChanged(position: Int)
}

object RecyclerUtils {
    /** Shows the cell at [position] of [cells] anew. */
    fun notifyItemChanged(cells: ItemCells, position: Int) = cells.notifyItemChanged(position)
}
