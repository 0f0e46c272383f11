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
