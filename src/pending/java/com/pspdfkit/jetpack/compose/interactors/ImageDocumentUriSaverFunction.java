/*
 * Two-argument save function that hands a Compose SaverScope and an ImageDocumentStateWithUri to
 * DocumentSaversKt.saveImageDocumentStateWithUri.
 */
package com.pspdfkit.jetpack.compose.interactors;

import androidx.compose.runtime.saveable.SaverScope;

import le.o_2;

public final class ImageDocumentUriSaverFunction implements o_2 {
    public ImageDocumentUriSaverFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Whatever that function produces is returned as the saved form.
        return DocumentSaversKt.saveImageDocumentStateWithUri((SaverScope) obj, (ImageDocumentStateWithUri) obj2);
    }

    public ImageDocumentUriSaverFunction(int i) {}
}
