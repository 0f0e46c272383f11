/*
 * Sends a DELETE for one colour of a palette, after showing progress and logging an analytics
 * event. A 204 or 404 reply drops the colour locally and refreshes the holder. Any other status
 * shows an error and hides progress.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.BrandKitPaletteColor
import com.dorderio.app.model.cachedColors
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.typesWithoutToken
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.isAlternativeServer
import com.dorderio.app.ApiUrls
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

suspend fun BrandKitElementsWithPlaceholders<*>.removePaletteColor(
    holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder,
    remove: BrandKitPaletteColor,
    item: BrandKitPalette?
) {
    holder.showProgress(true)

    Analytics.track("Remove library ${remove.name}")

    val bk = repository
    // The colour's id is appended as a path segment, so a palette URL X and id 42 give X/42.
    val url = "${holder.paletteUrl}/${remove.id}"
    val baseUrl = ApiUrls.baseUrl
    val method = MethodType.DELETE
    val alternativeServer = baseUrl == "https://static.example/assets/" || baseUrl == ApiUrls.alternativeBaseUrl ||
        baseUrl == ApiUrls.secondaryBaseUrl || isAlternativeServer()
    // types the client can parse without a type token
    val typeToken = if (JSONObject::class in typesWithoutToken()) null else object : TypeToken<JSONObject>() {}
    val response = bk.client.request(
        JSONObject::class, typeToken, url, null, baseUrl, alternativeServer, method,
        false, false, false, false, null, null, null
    )

    // a colour that is already gone counts as removed
    if (response.status == 204 || response.status == 404) {
        (item?.colors ?: brandKit.cachedColors)?.remove(remove)

        holder.refresh()
    } else {
        showError()
        holder.showProgress(false)
    }
}
