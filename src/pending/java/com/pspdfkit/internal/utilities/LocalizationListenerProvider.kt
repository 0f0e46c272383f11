package com.pspdfkit.internal.utilities

import com.pspdfkit.listeners.DefaultLocalizationListener
import com.pspdfkit.listeners.LocalizationListener

/**
 * This object stores the [LocalizationListener] instance that is used in the UI to provide
 * localized strings for the UI.
 */
object LocalizationListenerProvider {

    private var listener: LocalizationListener? = null

    var localizationListener: LocalizationListener
        // Falls back to a default listener when none has been set.
        @Synchronized
        get() {
            if (listener == null) {
                listener = DefaultLocalizationListener()
            }
            return listener!!
        }
        set(value) { listener = value }
}
