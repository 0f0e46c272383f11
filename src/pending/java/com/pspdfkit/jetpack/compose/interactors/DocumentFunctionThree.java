/*
 * Kotlin Function1 that casts its argument to PdfDocument and returns the result of
 * DefaultListeners.onDocumentSaveCancelled.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.document.PdfDocument;

import kotlin.jvm.functions.Function1;

public final class DocumentFunctionThree implements Function1 {
    public DocumentFunctionThree() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // A non-document argument throws ClassCastException before the listener runs.
        return DefaultListeners.onDocumentSaveCancelled((PdfDocument) p02);
    }

    public DocumentFunctionThree(int i) {}
}
