/*
 * A Function1 that casts its argument to an AlertBuilder, lets MissingPdfAlert.configureAlert set
 * it up, and returns that method's result.
 */
package com.dorderio.app.utilities;

import com.dorderio.core.util.AlertBuilder;

import kotlin.jvm.functions.Function1;

public final class PdfDownloadMissingFunction implements Function1 {
  public PdfDownloadMissingFunction() {}

  @Override
  public final Object invoke(Object p1) {
    return MissingPdfAlert.configureAlert((AlertBuilder) p1);
  }

  public PdfDownloadMissingFunction(int i) {}
}
