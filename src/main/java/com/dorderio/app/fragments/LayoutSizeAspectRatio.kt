package com.dorderio.app.fragments

import com.dorderio.app.model.PlaceholderTemplate
import com.dorderio.app.model.ListItem as RecyclerItem

internal object LayoutSizeAspectRatio : (RecyclerItem) -> Long? {
    /**
     * The format, and so the aspect ratio, of project items. Any other item type gives null.
     */
    override fun invoke(it: RecyclerItem) = (it as? PlaceholderTemplate)?.formatId
}
