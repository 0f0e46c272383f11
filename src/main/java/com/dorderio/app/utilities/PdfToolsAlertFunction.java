/*
 * A Function1 that casts its argument to an AlertBuilder and returns the result of
 * PdfToolsKt.configureAlert applied to that builder.
 */
package com.dorderio.app.utilities;

import com.dorderio.core.util.AlertBuilder;

import kotlin.jvm.functions.Function1;

public final class PdfToolsAlertFunction implements Function1 {
  public PdfToolsAlertFunction() {}

  @Override
  public final Object invoke(Object p1) {
    return PdfToolsKt.configureAlert((AlertBuilder) p1);
  }

  public PdfToolsAlertFunction(int i) {}
}
