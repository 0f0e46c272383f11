/*
 * Filters touches for annotating: a stylus touch with detection enabled switches the stored
 * stylus-only preference on, after which finger touches are rejected.
 */
package com.pspdfkit.internal.utilities.input

import android.view.MotionEvent
import com.pspdfkit.preferences.PSPDFKitPreferences

internal object StylusInputFilter {

    @JvmStatic
    fun MotionEvent.isStylusTouch() =
        getToolType(actionIndex) == MotionEvent.TOOL_TYPE_STYLUS

    @JvmStatic
    fun MotionEvent.isStylusAllowed(
        detectionEnabled: Boolean,
        preferences: PSPDFKitPreferences
    ): Boolean {
        // With no input device named like "pen", every touch passes.
        if (!StylusManager.hasStylusDevice()) {
            return true
        }
        val isStylusTouch = isStylusTouch()
        if (isStylusTouch && detectionEnabled && !preferences.useStylusForAnnotating()) {
            preferences.setUseStylusForAnnotating(true)
        }
        // Finger touches pass only while stylus mode is off.
        return !preferences.useStylusForAnnotating() || isStylusTouch
    }
}
