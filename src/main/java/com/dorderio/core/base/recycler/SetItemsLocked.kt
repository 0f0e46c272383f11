/*
 * Replaces the items under the mutex and leaves placeholder mode. Then it marks the list loaded,
 * lays it out again and notifies any pending scroll item, unless a scroll is animating.
 */
package com.dorderio.core.base.recycler

import com.dorderio.core.base.environmentValue
import kotlinx.coroutines.sync.withLock

suspend fun <T> Recycler<T>.setItemsLocked(newItems: Collection<T>) {
    mutex.withLock {
        setPlaceholderMode(false)

        items.clear()
        items.addAll(newItems)
    }

    setLoaded(true)
    refreshLayout()

    if (pendingScrollPosition() > -1 && !isScrollAnimating()) {
        notifyItemChanged(pendingScrollPosition(), environmentValue(16))
        // -1 means no position is pending.
        setPendingScrollPosition(-1)
    }
}
