/*
 * Maps a string to its display text with the core toDisplayText extension.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.toDisplayText as toDisplayName

object AddFormatSpinnerItemA : (String) -> String {
    override fun invoke(p1: String) = p1.toDisplayName()
}
