package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog

// Logs a failure while updating the text block essentials of the page.
internal fun ContentEditingModeHandler.updateTextBlockEssentialsErrorHandler(it: Throwable) {
    // Passes the throwable so the stack trace is logged with the page index.
    PdfLog.e("PSPDF.ContEditModeHand", it, "updateTextBlockEssentials($pageIndex)")
}
