package com.dorderio.app.activity.main

import androidx.palette.graphics.Palette

/** Keeps the editor's background colour and the layers' own colours out of a suggested palette. */
class PaletteColorFilter(private val backgroundColor: Int, private val includedPalette: List<Int>) : Palette.Filter {
    override fun isAllowed(rgb: Int, hsl: FloatArray) = rgb != backgroundColor && rgb !in includedPalette
}
