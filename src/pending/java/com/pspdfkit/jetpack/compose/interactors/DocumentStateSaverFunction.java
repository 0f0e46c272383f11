/*
 * Two-argument save function that hands a Compose SaverScope and a DocumentStateWithDataProvider
 * to DocumentSaversKt.saveDocumentStateWithDataProvider.
 */
package com.pspdfkit.jetpack.compose.interactors;

import androidx.compose.runtime.saveable.SaverScope;

import le.o_2;

public final class DocumentStateSaverFunction implements o_2 {
    public DocumentStateSaverFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Whatever that function produces is returned as the saved form.
        return DocumentSaversKt.saveDocumentStateWithDataProvider((SaverScope) obj, (DocumentStateWithDataProvider) obj2);
    }

    public DocumentStateSaverFunction(int i) {}
}
