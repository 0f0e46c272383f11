/*
 * Holds where one page's thumbnail sits horizontally and how big it is.
 */
package com.pspdfkit.internal.ui.thumbnail

import com.pspdfkit.utils.Size

internal data class ThumbnailPosition(
    val pageIndex: Int,
    val thumbnailPositionX: Int,
    val thumbnailSize: Size
)
