package com.dorderio.core.util

import android.graphics.Point
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.base.displayMetrics
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator
import kotlin.math.max

/** The width of one column of [view], less its padding, [horizontalPadding] and [spacing] between [columns]. */
private fun cellWidth(view: RecyclerView, columns: Int, horizontalPadding: Int, spacing: Int): Int {
    val count = max(1, columns)
    return (view.width - view.paddingLeft - view.paddingRight - horizontalPadding - spacing * (count - 1)) / count
}

/** Scales the image down to the width of one cell of [recycler]'s grid, [spacing] apart; unsized before layout. */
fun RequestCreator.fitToGrid(recycler: Recycler<*>, spacing: Int): RequestCreator =
    fitIn(recycler, recycler.recyclerView, 0, spacing)

/**
 * Scales the image down to the width of one cell of [recycler]'s grid in [recyclerView], less
 * [horizontalPadding] and [spacing] between the cells; unsized before layout.
 */
fun RequestCreator.fitIn(recycler: Recycler<*>, recyclerView: RecyclerView, horizontalPadding: Int, spacing: Int): RequestCreator {
    val width = cellWidth(recyclerView, recycler.spanCount(), horizontalPadding, spacing)
    return if (width > 0) resize(width, 0).onlyScaleDown() else this
}

/**
 * Scales the image down to fit [recycler]'s list (the screen before it is laid out), less
 * [extraWidth] and [extraHeight] of margins, keeping its shape.
 */
fun RequestCreator.fitToScreen(recycler: Recycler<*>, extraWidth: Int = 0, extraHeight: Int = 0): RequestCreator {
    val view = recycler.recyclerView
    val width = (if (view.width > 0) view.width else displayMetrics.widthPixels) - extraWidth
    val height = (if (view.height > 0) view.height else displayMetrics.heightPixels) - extraHeight
    resizeWithin(max(0, width), max(0, height))
    return this
}

/**
 * Scales [creator]'s image down to one cell of [recycler]'s grid in [recyclerView], [spacing]
 * apart; a negative [offset] is minus the height that the image may take at most. Returns the
 * bounds given.
 */
fun resizeForRecycler(creator: RequestCreator, recycler: Recycler<*>, recyclerView: RecyclerView, spacing: Int, offset: Int): Point =
    creator.resizeWithin(max(0, cellWidth(recyclerView, recycler.spanCount(), 0, spacing)), max(0, -offset))
