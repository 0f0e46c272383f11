/*
 * Kotlin Function1 that casts its argument to PdfDocument and returns the result of
 * DefaultListeners.onDocumentLoaded.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.document.PdfDocument;

import kotlin.jvm.functions.Function1;

public final class DocumentFunctionOne implements Function1 {
    public DocumentFunctionOne() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // A non-document argument throws ClassCastException here.
        return DefaultListeners.onDocumentLoaded((PdfDocument) p02);
    }

    public DocumentFunctionOne(int i) {}
}
