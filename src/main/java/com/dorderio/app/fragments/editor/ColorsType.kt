package com.dorderio.app.fragments.editor

import com.dorderio.app.utilities.colorPalette

/** Which colours a [com.dorderio.app.fragments.Colors] list shows; screens pass its ordinal under "argType". */
enum class ColorsType {
    /** The colours the user picked last. */
    RECENT,
    /** The colours used in the design, passed in as "argColors". */
    DESIGN,
    /** The colours extracted from an image of the design, passed in as "argColors". */
    EXTRACTED,
    /** The program's palette. */
    DEFAULT,
    ;

    companion object {
        /** The colours offered when no list is passed in: the program's palette. */
        val defaultColors: List<Int> get() = colorPalette()
    }
}
