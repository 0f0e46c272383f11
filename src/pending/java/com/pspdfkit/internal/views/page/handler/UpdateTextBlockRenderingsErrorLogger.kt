package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog

// Logs a failure while rendering the text blocks of the page.
internal fun ContentEditingModeHandler.updateTextBlockRenderingsErrorLogger(throwable: Throwable) {
    // Only the throwable's text is logged, without a stack trace.
    PdfLog.e("PSPDF.ContEditModeHand", "Error on textblock rendering page $pageIndex: $throwable")
}
