/*
 * Fetches placeholders on a background dispatcher and, while holding the mutex, replaces the items
 * with them when the list is empty, or when it already shows placeholders and a list was passed.
 */
package com.dorderio.core.base.recycler

import com.dorderio.core.util.backgroundDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock

suspend fun <T> Recycler<T>.notifyDataSetChangedAsync(placeholders: List<T>?) {
    withContext(backgroundDispatcher) {
        fetchPlaceholders()
    }?.let { brickPlaceholders ->
        if (mutex.withLock {
                (isEmpty() || (placeholders != null && hasPlaceholders())).also {
                    if (it) {
                        items.clear()
                        items.addAll(brickPlaceholders)
                    }
                }
            }
        )
            // Runs outside the lock, and only after a swap.
            notifyDataSetChanged(byUser = false)
    }
}
