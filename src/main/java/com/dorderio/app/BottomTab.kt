package com.dorderio.app

import com.dorderio.app.model.Event
import com.dorderio.app.utilities.canConvertFiles
import com.dorderio.app.utilities.isBrandKitEnabled
import com.dorderio.app.utilities.isPdfEditorApp
import com.dorderio.app.utilities.isVideoApp

/**
 * A tab of the main screen's bottom navigation, named as pushes and links name it ("pdfs" is
 * PDFS); [isAvailable], a reader of the companion's member for the tab, tells whether this app and
 * account show it. A tab that has [onSelected] (the "+ PDF" tab) does that action when selected
 * instead of showing a screen.
 */
enum class BottomTab(val isAvailable: (() -> Boolean)? = null, val onSelected: (() -> Boolean)? = null) {
    HOME(BottomTabTitleReader() as () -> Boolean),
    CREATE(BottomTabLabelReader() as () -> Boolean),
    PDFS(BottomTabIconReader() as () -> Boolean),
    IMPORT_PDF(BottomTabBadgeReader() as () -> Boolean, BottomTabVoidTrueTask() as () -> Boolean),
    CONVERT(BottomTabDescriptionReader() as () -> Boolean),
    VIDEOS(BottomTabScreenReader() as () -> Boolean),
    PROJECTS(BottomTabRouteReader() as () -> Boolean),
    IMAGES(BottomTabTagReader() as () -> Boolean),
    SCHEDULE(BottomTabStateReader() as () -> Boolean),
    BRAND_ASSETS(BottomTabDestinationFunction() as () -> Boolean),
    MORE(BottomTabArgumentsReader() as () -> Boolean);

    /** Whether selecting the tab did its own action (see [onSelected]) instead of showing a screen. */
    fun handleSelected(): Boolean = onSelected?.invoke() ?: false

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
        @JvmStatic fun provideBadge(): Boolean = isPdfEditorApp()
        @JvmStatic fun provideDescription(): Boolean = isPdfEditorApp() && canConvertFiles()

        /** The "+ PDF" tab's action: the home screen starts picking a PDF to edit. */
        @JvmStatic fun performAction() = Event("cmdStartPdfEdit").send(0L)
    }
}
