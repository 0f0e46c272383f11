/*
 * A Function1 that casts its argument to an AlertBuilder and returns whatever
 * UnreadablePdfAlert.configureAlert produces for that builder.
 */
package com.dorderio.app.utilities;

import com.dorderio.core.util.AlertBuilder;

import kotlin.jvm.functions.Function1;

public final class PdfFillPagesFunction implements Function1 {
  public PdfFillPagesFunction() {}

  @Override
  public final Object invoke(Object p1) {
    return UnreadablePdfAlert.configureAlert((AlertBuilder) p1);
  }

  public PdfFillPagesFunction(int i) {}
}
