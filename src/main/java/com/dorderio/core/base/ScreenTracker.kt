package com.dorderio.core.base

import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment

/** Where screens and lists report what the user sees; the program sets [listener]. */
object ScreenTracker {
    interface Listener {
        fun onScreenShown(screen: ScreenFragment)
        fun onRefreshCleared(recycler: Recycler<*>)
    }

    var listener: Listener? = null
}
