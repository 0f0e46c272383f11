package com.dorderio.app.utilities

import com.dorderio.app.model.Page
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

/**
 * Gives the image of [page] in a list of pages ([recycler]) its look: corners rounded by
 * [cornerRadius] pixels and, for a preview made on the fly ([onTheFly]), a blank placeholder of
 * the page's proportions while it loads.
 */
fun RequestCreator.applyPageStyle(page: Page, recycler: Recycler<*>, cornerRadius: Int = 0, onTheFly: Boolean = false): RequestCreator {
    if (cornerRadius > 0) transform(RoundedCornersTransformation(cornerRadius))
    if (onTheFly && page.width > 0 && page.height > 0)
        placeholder(blankPlaceholder(recycler.hostActivity, Size(page.width.toFloat(), page.height.toFloat())))
    return this
}
