package com.dorderio.app.model

/** The font families whose files were loaded onto this device in this session. */
object FontCache {
    /** The loaded families, each once. */
    val fontFamilies: MutableList<FontFamily> = mutableListOf()

    /** Keeps [family] among the loaded families, once. */
    fun add(family: FontFamily) {
        synchronized(fontFamilies) {
            if (family !in fontFamilies) fontFamilies.add(family)
        }
    }
}
