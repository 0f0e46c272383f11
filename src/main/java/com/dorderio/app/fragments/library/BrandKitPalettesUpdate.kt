/*
 * Changes one palette colour: a clone of the item receives the new colour code and is sent as the
 * JSON body of a PATCH to the holder's endpoint plus the item id. The original item keeps its old
 * colour until the server returns a result.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitPaletteColor
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.jsonRequestBody
import com.dorderio.app.utilities.toColorCode
import org.json.JSONObject

class BrandKitPalettesUpdate internal constructor(
    private val updateItem: BrandKitPaletteColor,
    private val color: Int,
    private val holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<*>
) {
    suspend operator fun invoke() {
        // Inside this block colorCode and toJson() refer to the clone, so a failed request leaves
        // updateItem unchanged.
        with(updateItem.clone()) {
            colorCode = color.toColorCode()

            holder.showProgress(true)
            // The event name uses the original item's type, taken before any server reply.
            Analytics.logEvent("Update library ${updateItem.type}")

            val o = placeholders.repository.request<JSONObject>(
                "${holder.endpoint}/${updateItem.id}",
                jsonRequestBody(toJson()),
                placeholders.brandKitContext.baseUrl,
                method = MethodType.PATCH
            )

            if (o.result != null) {
                // Copies the clone's colour back only on success.
                updateItem.colorCode = colorCode
                holder.onPalettesChanged()
            } else {
                placeholders.showError()
                holder.showProgress(false)
            }
        }
    }
}
