/*
 * Forwards a PdfDocument and an Integer to DefaultListeners.onPageUpdated and returns that call's
 * result.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.document.PdfDocument;

import le.o_2;

public final class DocumentIntegerFunctionTwo implements o_2 {
    public DocumentIntegerFunctionTwo() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Wrong argument types throw ClassCastException.
        return DefaultListeners.onPageUpdated((PdfDocument) obj, (Integer) obj2);
    }

    public DocumentIntegerFunctionTwo(int i) {}
}
