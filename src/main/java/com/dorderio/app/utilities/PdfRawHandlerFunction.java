/*
 * A two-argument adapter that takes a ToolbarActivity and a String and forwards both, in that
 * order, to RawPdfExportOpener.handleResult, returning its result.
 */
package com.dorderio.app.utilities;

import com.dorderio.core.activity.ToolbarActivity;

public final class PdfRawHandlerFunction implements kotlin.jvm.functions.Function2 {
  public PdfRawHandlerFunction() {}

  @Override
  public final Object invoke(Object p1, Object p2) {
    return RawPdfExportOpener.handleResult((ToolbarActivity) p1, (String) p2);
  }

  public PdfRawHandlerFunction(int i) {}
}
