/*
 * Serves as the error callback for the edit dialog's restore load. It casts each error to
 * Throwable and forwards it to AnnotationEditorDialogFragment.reportRestoreError.
 */
package com.pspdfkit.internal.annotations.editors;

import id.Consumer;

public final class DialogRestoreErrorConsumer implements Consumer {
   public DialogRestoreErrorConsumer() {
   }

   public DialogRestoreErrorConsumer(int i) {
   }

   @Override
   public final void accept(Object error) {
      AnnotationEditorDialogFragment.reportRestoreError((Throwable)error);
   }
}
