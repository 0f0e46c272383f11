package com.pspdfkit.internal.configuration.theming

import android.content.Context

/**
 * A class that provides theme information for different types of toolbars.
 *
 * @property context The Android Context used to access application resources.
 */
internal class ToolbarThemes(private val context: Context) {
    /**
     * Lazily initialized instance of the theme for the contextual toolbar.
     */
    val contextualToolbar: ContextualToolbarTheme by lazy { ContextualToolbarTheme(context) }

    /**
     * Lazily initialized instance of the theme for the main toolbar.
     */
    val mainToolbar: MainToolbarTheme by lazy { MainToolbarTheme(context) }
}
