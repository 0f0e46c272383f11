/*
 * Forwards a PdfDocument and the Throwable from a failed save to
 * DefaultListeners.onDocumentSaveFailed.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.document.PdfDocument;

import le.o_2;

public final class DocumentThrowableFunction implements o_2 {
    public DocumentThrowableFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Returns the listener's result; wrong types throw ClassCastException.
        return DefaultListeners.onDocumentSaveFailed((PdfDocument) obj, (Throwable) obj2);
    }

    public DocumentThrowableFunction(int i) {}
}
