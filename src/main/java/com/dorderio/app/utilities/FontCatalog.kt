package com.dorderio.app.utilities

import com.solrelix.dorderio.R

/** The fonts bundled with the app, by catalog, each by its family and style. */
object FontCatalog {
    /** A font's family ("Nunito") and its style within it ("Bold Italic"). */
    data class Key(val fontFamily: String, val fontStyle: String)

    /** The font resource of each bundled font, by catalog ("bundled"). */
    val fonts: Map<String, Map<Key, Int>> = mapOf(
        "bundled" to linkedMapOf(
            Key("Nunito", "Regular") to R.font.nunito,
            Key("Nunito", "Italic") to R.font.nunito_italic,
            Key("Nunito", "Bold") to R.font.nunito_bold,
            Key("Nunito", "Bold Italic") to R.font.nunito_bold_italic,
            Key("Nunito", "SemiBold") to R.font.nunito_semibold
        )
    )
}
