// Stand-in for the PDF SDK's internal document model: the document that the SDK's loader opens
// before handing it on as a PdfDocument. None is ever made while the SDK is unlicensed.
package com.pspdfkit.internal.model;

import com.pspdfkit.document.PdfDocument;

public interface InternalPdfDocument extends PdfDocument {
}
