/*
 * Tells the tracker listener, when set, that this recycler's refresh cleared.
 */
package com.dorderio.core.base.recycler

import com.dorderio.core.base.ScreenTracker

fun Recycler<*>.clearRefreshIfActive() {
    ScreenTracker.listener?.onRefreshCleared(this)
}
