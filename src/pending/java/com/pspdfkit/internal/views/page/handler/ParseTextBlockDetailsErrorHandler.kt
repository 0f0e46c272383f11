package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog

// Logs a failure while parsing the text block details of the page.
internal fun ContentEditingModeHandler.parseTextBlockDetailsErrorHandler(it: Throwable) {
    // Passes the throwable so the stack trace is logged with the page index.
    PdfLog.e("PSPDF.ContEditModeHand", it, "parseTextBlockDetails($pageIndex)")
}
