/*
 * Re-runs the holder's combined colour and palette load, passing the three flags as shared Ref
 * boxes so writes by the loader are visible to anyone holding the same refs.
 */
package com.dorderio.app.fragments.library

import kotlin.jvm.internal.Ref

class BrandKitPalettesUpdateReload internal constructor(
    private val colorsLoaded: Ref.BooleanRef,
    private val palettesLoaded: Ref.BooleanRef,
    private val error: Ref.BooleanRef,
    private val holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<*>
) {
    suspend operator fun invoke() {
        holder.loadColorsAndPalettes(
            colorsLoaded,
            palettesLoaded,
            error,
            placeholders
        )
    }
}
