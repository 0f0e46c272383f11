/*
 * Fetches palettes on the background dispatcher, then hides the holder's progress and either
 * updates the holder or shows an error.
 */
package com.dorderio.app.fragments.library

import com.dorderio.core.util.backgroundDispatcher
import kotlinx.coroutines.withContext

suspend fun BrandKitElementsWithPlaceholders<*>.refreshPalettes(holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder) {
    val response = withContext(backgroundDispatcher) { fetchPalettesResponse() }

    holder.showProgress(false)
    if (response.isSuccessful)
        holder.update(true)
    else
        showError()
}
