/*
 * Posts a palette to the brand kit's palette endpoint. A parsed reply becomes a new palette at the
 * front of the cache, is broadcast as an event and refreshes the holder. No result shows an error
 * and stops progress.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.cachedPalettes
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.typesWithoutToken
import com.dorderio.app.utilities.isAlternativeServer
import com.dorderio.app.utilities.jsonRequestBody
import com.dorderio.app.ApiUrls
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

suspend fun BrandKitElementsWithPlaceholders<*>.addBrandKitPalette(
    item: BrandKitPalette,
    holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder
) {
    val url = BrandKitAssetType.PALETTE.url(brandKit.isCompany)
    val body = jsonRequestBody(item.toJson())
    val baseUrl = ApiUrls.baseUrl
    // Set when the base URL is a fixed URL or either alternative base, or when
    // isAlternativeServer() holds.
    val alternativeServer = baseUrl == "https://static.example/assets/" || baseUrl == ApiUrls.alternativeBaseUrl ||
        baseUrl == ApiUrls.secondaryBaseUrl || isAlternativeServer()
    // If jsonRequestBody yields null, the request falls back to GET with no body.
    val method = if (body != null) MethodType.POST else MethodType.GET
    // types the client can parse without a type token
    val typeToken = if (JSONObject::class in typesWithoutToken()) null else object : TypeToken<JSONObject>() {}
    val response = repository.client.request(
        JSONObject::class, typeToken, url, body, baseUrl, alternativeServer, method,
        false, false, false, false, null, null, null
    )
    val result = response.result

    if (result != null) {
        val newItem = BrandKitPalette(result)
        // Inserting at index 0 shows the new palette first; a null cache skips this, but the event
        // and refresh still run.
        brandKit.cachedPalettes?.add(0, newItem)

        CommandEvent("cmdBrandKitPaletteUpdated", newItem).post()

        holder.refresh()
    } else {
        showError()
        holder.showProgress(false)
    }
}
