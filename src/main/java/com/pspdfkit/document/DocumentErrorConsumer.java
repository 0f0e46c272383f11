/*
 * An RxJava consumer that casts each error it receives to Throwable and passes it to
 * ImageDocumentUtils.onError; the int constructor ignores its argument.
 */
package com.pspdfkit.document;

import io.reactivex.rxjava3.functions.Consumer;

public final class DocumentErrorConsumer implements Consumer {
   public DocumentErrorConsumer() {
   }

   public DocumentErrorConsumer(int i) {
   }

   @Override
   public final void accept(Object error) {
      ImageDocumentUtils.onError((Throwable)error);
   }
}
