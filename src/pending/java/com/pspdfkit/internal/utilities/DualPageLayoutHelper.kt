package com.pspdfkit.internal.utilities

import android.content.Context
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.document.PdfDocument

object DualPageLayoutHelper {
    /**
     * Determine if dual page layout can be used based on the document, configuration, and
     * context. Dual page layout is only available when the document has multiple pages, the
     * configuration enables it and the device is large enough.
     *
     * @param context Context for detecting device size.
     * @param document Optional document to check if it has more than one page.
     * @param configuration Configuration of the PDF viewer.
     * @return True if dual page layout should be used, false otherwise.
     */
    fun shouldUseDualPageLayout(
        context: Context,
        document: PdfDocument?,
        configuration: PdfConfiguration
    ): Boolean {
        return (
            // Dual page layout is not available on continuous scrolling mode.
            configuration.scrollMode == PageScrollMode.PER_PAGE &&
                // The document needs to have more than one page.
                (document == null || document.pageCount > 1) &&
                // Double page layout has been requested specifically in the configuration.
                (
                    configuration.layoutMode == PageLayoutMode.DOUBLE || (
                        // Double page layout has to be automatically enabled based on device and configuration.
                        DisplayUtils.isLargeScreen(context) &&
                            configuration.layoutMode == PageLayoutMode.AUTO
                        )
                    )
            )
    }
}
