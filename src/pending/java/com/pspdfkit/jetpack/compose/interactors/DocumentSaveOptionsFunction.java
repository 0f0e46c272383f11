/*
 * Forwards a PdfDocument and its DocumentSaveOptions to DefaultListeners.onDocumentSave and
 * returns that call's result.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

import le.o_2;

public final class DocumentSaveOptionsFunction implements o_2 {
    public DocumentSaveOptionsFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The document comes first and the options second; swapped arguments fail the casts.
        return DefaultListeners.onDocumentSave((PdfDocument) obj, (DocumentSaveOptions) obj2);
    }

    public DocumentSaveOptionsFunction(int i) {}
}
