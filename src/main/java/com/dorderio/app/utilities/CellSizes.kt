package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.Recycler
import kotlin.math.max

/**
 * The size of one cell of this list with the shape of [size]: the width of [view] without its
 * padding and [horizontalPadding], less [spacing] between the cells, shared by the list's columns.
 * A negative [offset] is minus the height that a cell may take at most (the visible height of the
 * list), and a taller cell is scaled down to it.
 */
fun Recycler<*>.fitCellSize(size: Size, view: View, horizontalPadding: Int = 0, spacing: Int = 0, offset: Int = 0): Size {
    val columns = max(1, spanCount())
    val available = view.width - view.paddingLeft - view.paddingRight - horizontalPadding - spacing * (columns - 1)
    val width = max(0, available) / columns.toFloat()
    val height = if (size.width > 0f) width * size.height / size.width else width
    val maxHeight = -offset.toFloat()
    return if (offset < 0 && height > maxHeight && height > 0f)
        Size(width * maxHeight / height, maxHeight)
    else
        Size(width, height)
}

/**
 * Sizes the image to the cell of [recycler] in [recyclerView] that fits [size], less
 * [horizontalPadding] and [spacing]: at half that on [lowEnd] devices, and kept out of the memory
 * cache for cells of no template ([hasId] false). Unsized before the list is laid out.
 */
fun com.squareup.picasso.RequestCreator.resizeFor(
    size: Size, recycler: Recycler<*>, recyclerView: View, horizontalPadding: Int, spacing: Int,
    lowEnd: Boolean, hasId: Boolean
): com.squareup.picasso.RequestCreator {
    val cell = recycler.fitCellSize(size, recyclerView, horizontalPadding, spacing)
    val factor = if (lowEnd) 2 else 1
    val width = cell.width.toInt() / factor
    val height = cell.height.toInt() / factor
    if (width > 0 && height > 0) resize(width, height).centerInside().onlyScaleDown()
    if (!hasId) memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_STORE)
    return this
}

/**
 * The cell of this list in [view] for [size], as [fitCellSize] gives it, where a cell and its label
 * ([estimatedHeightOfLabel] high) must fit in the visible height: [paddingTopAccountingForGutterSize]
 * is minus that height, as [fitCellSize]'s offset.
 */
fun Recycler<*>.cellHeightFor(size: Size, view: View, paddingTopAccountingForGutterSize: Int, estimatedHeightOfLabel: Int): Size =
    fitCellSize(size, view, offset = paddingTopAccountingForGutterSize + estimatedHeightOfLabel)
