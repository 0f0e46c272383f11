/*
 * Two-argument save function that hands a Compose SaverScope and an
 * ImageDocumentStateWithDataProvider to DocumentSaversKt.saveImageDocumentStateWithDataProvider.
 */
package com.pspdfkit.jetpack.compose.interactors;

import androidx.compose.runtime.saveable.SaverScope;

import le.o_2;

public final class ImageDocumentStateSaverFunction implements o_2 {
    public ImageDocumentStateSaverFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Whatever that function produces is returned as the saved form.
        return DocumentSaversKt.saveImageDocumentStateWithDataProvider((SaverScope) obj, (ImageDocumentStateWithDataProvider) obj2);
    }

    public ImageDocumentStateSaverFunction(int i) {}
}
