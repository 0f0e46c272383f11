/*
 * An RxJava function that casts its input to InternalPdfDocument and returns whatever
 * PdfDocumentLoader.mapDocument makes of it; neither constructor keeps any state.
 */
package com.pspdfkit.document;

import com.pspdfkit.internal.model.InternalPdfDocument;

import io.reactivex.rxjava3.functions.Function;

public final class DocumentLoaderFunction implements Function {
   public DocumentLoaderFunction() {
   }

   public DocumentLoaderFunction(int i) {
   }

   @Override
   public final Object apply(Object document) {
      return PdfDocumentLoader.mapDocument((InternalPdfDocument)document);
   }
}
