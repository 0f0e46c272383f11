package com.dorderio.app.fragments

import y.ProjectItem
import y.RecyclerItem

internal object LayoutSizeAspectRatio : (RecyclerItem) -> Long? {
    /**
     * Aspect ratio for project items. Any other item type gives null.
     */
    override fun invoke(it: RecyclerItem) = (it as? ProjectItem)?.aspectRatio()
}
