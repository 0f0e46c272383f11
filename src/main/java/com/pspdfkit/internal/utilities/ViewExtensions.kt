package com.pspdfkit.internal.utilities

import android.view.View

/**
 * Sets visibility of View.
 *
 * @param isVisible Set to true sets visibility to [View.VISIBLE], otherwise to [View.GONE]
 */
fun View.setVisible(isVisible: Boolean) {
    visibility =
        if (isVisible) {
            View.VISIBLE
        } else {
            // GONE, not INVISIBLE, so the hidden view takes no layout space.
            View.GONE
        }
}
