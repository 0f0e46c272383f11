/*
 * Renames a palette by sending the prepared request body as a PATCH to the endpoint plus the
 * palette id. The in-memory name changes only once the server returns a result, so a failed call
 * leaves the palette's old name in place. Success also broadcasts an update event and refreshes
 * the holder, while failure shows an error and turns the progress display off.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.CommandEvent
import com.dorderio.app.network.MethodType
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.core.util.setInputEnabled
import okhttp3.RequestBody
import org.json.JSONObject
import com.dorderio.app.model.BrandKitPalette

class BrandKitPalettesSetupSave internal constructor(
    private val placeholders: BrandKitElementsWithPlaceholders<*>,
    private val endpoint: String,
    private val palette: BrandKitPalette,
    private val params: RequestBody,
    private val context: BrandKitContext,
    private val name: String,
    private val holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder,
    private val etName: EditTextWithOnBack
) {
    suspend operator fun invoke() {
        val o = placeholders.repository.request<JSONObject>(
            "${endpoint}/${palette.id}",
            params,
            context.baseUrl,
            method = MethodType.PATCH
        )

        if (o.result != null) {
            // Assigned after the request, not before, so the name and server stay in step on
            // failure.
            palette.name = name
            CommandEvent("cmdBrandKitPaletteUpdated", palette).send()
            holder.onPalettesChanged()
        } else {
            placeholders.showError()
            holder.showProgress(false)
        }

        // Runs on both the success and failure paths, so the name field is always re-enabled.
        etName.setInputEnabled(true)
    }
}
