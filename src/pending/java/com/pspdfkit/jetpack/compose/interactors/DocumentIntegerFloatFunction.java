/*
 * Forwards a PdfDocument, an Integer and a Float, in that order, to
 * DefaultListeners.onDocumentZoomed.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.document.PdfDocument;

import le.p;

public final class DocumentIntegerFloatFunction implements p {
    public DocumentIntegerFloatFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Returns the listener's result; a misplaced argument fails its cast.
        return DefaultListeners.onDocumentZoomed((PdfDocument) obj, (Integer) obj2, (Float) obj3);
    }

    public DocumentIntegerFloatFunction(int i) {}
}
