/*
 * The same string-to-display-text mapping as AddFormatSpinnerItemA, also through toDisplayText.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.toDisplayText as toDisplayName

object AddFormatSpinnerItemB : (String) -> String {
    override fun invoke(p1: String) = p1.toDisplayName()
}
