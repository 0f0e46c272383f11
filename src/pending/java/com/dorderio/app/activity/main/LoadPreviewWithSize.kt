/*
 * Configures a preview request that may be served only from the disk cache, with the print
 * product's page adjustments. It loads a size-specific preview URL resized to the real size and
 * cropped toward the top-start corner, or falls back to the default load.
 */
package com.dorderio.app.activity.main

import android.view.Gravity
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.previewUrlFor
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.loadDefault
import com.dorderio.core.util.loadUrl
import com.dorderio.core.util.resize
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator

class LoadPreviewWithSize(
    private val editor: DesignEditorActivity,
    private val previewRealSize: Size?
) : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, creator: RequestCreator) {
        creator.networkPolicy(NetworkPolicy.OFFLINE)
        editor.project?.printProduct()?.applyTo(creator, editor.currentPage - 1)
        val size = previewRealSize
        // A null size or a side of zero or less, such as 0 x 300, takes the default load.
        if (size != null && size.width > 0f && size.height > 0f)
            creator
                .loadUrl(previewUrlFor(recycler.activity, size, null), true)
                .resize(size.width, size.height)
                .centerCrop(Gravity.TOP or Gravity.START)
        else
            creator.loadDefault()
    }
}
