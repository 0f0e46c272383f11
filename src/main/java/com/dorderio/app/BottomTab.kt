package com.dorderio.app

import com.dorderio.app.utilities.isBrandKitEnabled
import com.dorderio.app.utilities.isPdfEditorApp
import com.dorderio.app.utilities.isVideoApp

/**
 * A tab of the main screen's bottom navigation, named as pushes and links name it ("pdfs" is
 * PDFS); [isAvailable], a reader of the companion's member for the tab, tells whether this app and
 * account show it.
 */
enum class BottomTab(val isAvailable: (() -> Boolean)? = null) {
    HOME(BottomTabTitleReader() as () -> Boolean),
    CREATE(BottomTabLabelReader() as () -> Boolean),
    PDFS(BottomTabIconReader() as () -> Boolean),
    VIDEOS(BottomTabScreenReader() as () -> Boolean),
    PROJECTS(BottomTabRouteReader() as () -> Boolean),
    IMAGES(BottomTabTagReader() as () -> Boolean),
    SCHEDULE(BottomTabStateReader() as () -> Boolean),
    BRAND_ASSETS(BottomTabDestinationFunction() as () -> Boolean),
    MORE(BottomTabArgumentsReader() as () -> Boolean);

    /** Whether the tab is shown. */
    fun availability(): Boolean = isAvailable?.invoke() ?: true

    /** Each tab's availability, which its reader reads anew whenever the tab asks. */
    companion object {
        @JvmStatic fun provideTitle(): Boolean = true
        @JvmStatic fun provideLabel(): Boolean = true
        @JvmStatic fun provideIcon(): Boolean = isPdfEditorApp()
        @JvmStatic fun provideScreen(): Boolean = isVideoApp()
        @JvmStatic fun provideRoute(): Boolean = true
        @JvmStatic fun provideTag(): Boolean = true
        @JvmStatic fun provideState(): Boolean = true
        @JvmStatic fun provideDestination(): Boolean = isBrandKitEnabled
        @JvmStatic fun provideArguments(): Boolean = true
    }
}
