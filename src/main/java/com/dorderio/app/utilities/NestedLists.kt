package com.dorderio.app.utilities

import com.dorderio.app.fragments.AnimatedPreview
import com.dorderio.core.base.recycler.Recycler

// How a list nested in a row of another list lets go when its row is recycled or leaves the screen.

/** Stops the list's loading and its previews, for a row that is recycled; the list may be bound again. */
fun Recycler<*>.release() {
    (this as? AnimatedPreview<*>)?.stopPreviews()
    pauseUpdates(true)
}

/** Stops the list's previews and updates while its row is off the screen. */
fun Recycler<*>.detach() {
    (this as? AnimatedPreview<*>)?.stopPreviews()
    pauseUpdates()
}
