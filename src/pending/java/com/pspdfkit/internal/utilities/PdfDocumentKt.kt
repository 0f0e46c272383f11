/*
 * Casts a PdfDocument to InternalPdfDocument, and any other implementation throws
 * ClassCastException.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument

internal fun PdfDocument.asInternalDocument(): InternalPdfDocument {
    return this as InternalPdfDocument
}
