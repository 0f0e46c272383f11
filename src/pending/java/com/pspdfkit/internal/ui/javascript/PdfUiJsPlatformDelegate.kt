/*
 * Answers a JavaScript print request by either opening the PDF UI's print dialog or printing at
 * once with the request's options.
 */
package com.pspdfkit.internal.ui.javascript

import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.document.javascript.JsPrintParams
import com.pspdfkit.internal.ui.PdfUiImpl

/**
 * PDF UI JS platform delegate. Handles print requests.
 */
internal class PdfUiJsPlatformDelegate(private val pdfUiImpl: PdfUiImpl) : JsPlatformDelegate {

    override fun print(jsPrintParams: JsPrintParams): Boolean {
        if (jsPrintParams.showPrintDialog) {
            pdfUiImpl.showPrintDialog()
        } else {
            // These options are only read when no dialog is requested, and they go straight to
            // performPrint.
            val printOptions = jsPrintParams.printOptions
            pdfUiImpl.performPrint(printOptions)
        }

        return true
    }
}
