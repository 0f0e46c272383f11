/*
 * Deletes one brand-kit palette with a DELETE request to the endpoint plus the palette id, then
 * mirrors the outcome locally. Success (204, or 404 when already gone) drops the palette from the
 * cached list, broadcasts an update event and refreshes the holder; any other status shows an
 * error and turns the holder's progress off.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.cachedPalettes
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.network.MethodType
import org.json.JSONObject
import com.dorderio.app.model.BrandKitPalette

class BrandKitPalettesSetupDelete internal constructor(
    private val placeholders: BrandKitElementsWithPlaceholders<*>,
    private val endpoint: String,
    private val palette: BrandKitPalette,
    private val context: BrandKitContext,
    private val holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder
) {
    suspend operator fun invoke() {
        val o = placeholders.repository.request<JSONObject>(
            "${endpoint}/${palette.id}",
            null,
            context.baseUrl,
            method = MethodType.DELETE
        )

        // A palette that is already gone on the server counts as deleted
        if (o.status == 204 || o.status == 404) {
            // When cachedPalettes() returns null the removal is skipped, but the event and refresh
            // below still run.
            context.cachedPalettes()?.remove(palette)

            // doNotSave = true is set only here; the save path sends the same event name without
            // it.
            CommandEvent(
                "cmdBrandKitPaletteUpdated",
                data = palette,
                doNotSave = true
            ).send()

            holder.onPalettesChanged()
        } else {
            placeholders.showError()
            holder.showProgress(false)
        }
    }
}
