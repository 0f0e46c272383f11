package com.pspdfkit.internal.ui.drawable

import android.content.Context
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.drawable.PdfDrawable
import com.pspdfkit.ui.drawable.PdfDrawableProvider

/**
 * Calls [PdfDrawableProvider.getDrawablesForPage] on each drawable provider and
 * returns an aggregated list of drawables.
 *
 * @param document The document for which to get the drawables.
 * @param drawableProviders All the drawable providers for which to get the drawables.
 * @param context The [Context] passed to the drawable providers.
 * @param pageIndex The page index of the page for which to get the drawables.
 *
 * @return All the drawables returned by every drawable provider.
 */
internal fun collectDrawablesForPage(
        document: InternalPdfDocument?,
        drawableProviders: List<PdfDrawableProvider>,
        context: Context,
        pageIndex: Int,
): List<PdfDrawable> {
    // Without a document, no provider is asked and the result is empty.
    if (document == null) {
        return emptyList()
    }

    val drawables = mutableListOf<PdfDrawable>()
    for (drawableProvider in drawableProviders) {
        // A provider returning null adds nothing. Results keep provider order: providers returning
        // 2 and 3 drawables give 5, with the first provider's 2 first.
        drawables.addAll(
                drawableProvider.getDrawablesForPage(context, document, pageIndex)
                        ?: emptyList<PdfDrawable>(),
        )
    }

    return drawables
}
