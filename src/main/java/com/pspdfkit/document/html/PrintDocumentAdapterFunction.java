/*
 * An RxJava function that casts its input to an Android WebView and returns the print adapter that
 * the WebView creates for its content.
 */
package com.pspdfkit.document.html;

import android.webkit.WebView;

import io.reactivex.rxjava3.functions.Function;

public final class PrintDocumentAdapterFunction implements Function {
   public PrintDocumentAdapterFunction() {
   }

   public PrintDocumentAdapterFunction(int i) {
   }

   @Override
   public final Object apply(Object webView) {
      return ((WebView)webView).createPrintDocumentAdapter();
   }
}
