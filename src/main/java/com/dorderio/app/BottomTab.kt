package com.dorderio.app

import com.dorderio.app.utilities.isBrandKitEnabled
import com.dorderio.app.utilities.isPdfEditorApp
import com.dorderio.app.utilities.isVideoApp

/**
 * A tab of the main screen's bottom navigation, named as pushes and links name it ("pdfs" is
 * PDFS); [isAvailable] tells whether this app and account show it, null for a tab always shown.
 */
enum class BottomTab(val isAvailable: (() -> Boolean)? = null) {
    HOME,
    CREATE,
    PDFS({ isPdfEditorApp() }),
    VIDEOS({ isVideoApp() }),
    PROJECTS,
    IMAGES,
    SCHEDULE,
    BRAND_ASSETS({ isBrandKitEnabled }),
    MORE;

    /** Whether the tab is shown. */
    fun availability(): Boolean = isAvailable?.invoke() ?: true
}
