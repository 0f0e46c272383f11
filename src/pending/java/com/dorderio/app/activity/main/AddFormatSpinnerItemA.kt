package com.dorderio.app.activity.main

import dorderio.mobile.core.util.toDisplayName

/**
 * Maps a raw format string to its display name for the spinner.
 */
object AddFormatSpinnerItemA : (String) -> String {
    override fun invoke(p1: String) = p1.toDisplayName()
}
