/*
 * Configures a preview request for the current page: printable projects keep the image out of
 * Picasso's disk and memory caches, other projects may be served only from the disk cache
 * (OFFLINE), and the print product's adjustments are applied before the default load.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.loadDefault
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator

class LoadPreviewNoStoreCallback(
    private val editor: DesignEditorActivity
) : (Recycler<*>, RequestCreator) -> Unit {
    override fun invoke(recycler: Recycler<*>, creator: RequestCreator) {
            if (editor.project?.isPrintable == true)
                creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
            else
                creator.networkPolicy(NetworkPolicy.OFFLINE)
            // The page index passed is currentPage - 1, so page 3 becomes index 2.
            editor.project?.printProduct()?.applyTo(creator, editor.currentPage - 1)
            creator.loadDefault()
        }
}
