/*
 * Shows placeholders while the list is empty. Then it hides the empty view, stops refreshing and
 * shows the cache loaded off the main thread. It ends with a relayout and the loaded callback.
 */
package com.dorderio.core.base.recycler

import android.view.View
import com.dorderio.core.util.backgroundDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock

suspend fun <T> Recycler<T>.setItems() {
    if (items.isEmpty()) {
        placeholders()?.let { brickPlaceholders ->
            if (mutex.withLock {
                    // Checked again under the lock, because items may have filled since the
                    // unlocked check.
                    items.isEmpty().also {
                        if (it) {
                            items.clear()
                            items.addAll(brickPlaceholders)
                        }
                    }
                }
            )
                notifyDataSetChanged(byUser = false)
        }
    }

    emptyView?.visibility = View.GONE
    setRefreshing(false)
    showItems(withContext(backgroundDispatcher) { loadCache() })
    refreshLayout()
    onItemsLoaded()
}
