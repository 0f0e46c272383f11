package com.dorderio.app.utilities

import com.dorderio.app.model.Page
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator
import kotlin.math.roundToInt

/**
 * Sizes the request of an image of [page] to [width] pixels and the page's proportions; the row of
 * [recycler] that shows it has tagged the request already.
 */
fun RequestCreator.loadPageImage(page: Page, recycler: Recycler<*>, width: Int): RequestCreator {
    if (width > 0) {
        val height = if (page.width > 0.0 && page.height > 0.0) (width * page.height / page.width).roundToInt() else 0
        resize(width, height)
        if (height > 0) centerInside()
    }
    return this
}
