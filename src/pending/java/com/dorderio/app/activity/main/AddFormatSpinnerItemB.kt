package com.dorderio.app.activity.main

import dorderio.mobile.core.util.toDisplayName

/**
 * Same mapping as AddFormatSpinnerItemA, kept as its own object.
 */
object AddFormatSpinnerItemB : (String) -> String {
    override fun invoke(p1: String) = p1.toDisplayName()
}
