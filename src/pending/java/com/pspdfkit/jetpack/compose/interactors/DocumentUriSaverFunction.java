/*
 * Two-argument save function that hands a Compose SaverScope and a DocumentStateWithUri to
 * DocumentSaversKt.saveDocumentStateWithUri.
 */
package com.pspdfkit.jetpack.compose.interactors;

import androidx.compose.runtime.saveable.SaverScope;

import le.o_2;

public final class DocumentUriSaverFunction implements o_2 {
    public DocumentUriSaverFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Whatever that function produces is returned as the saved form.
        return DocumentSaversKt.saveDocumentStateWithUri((SaverScope) obj, (DocumentStateWithUri) obj2);
    }

    public DocumentUriSaverFunction(int i) {}
}
