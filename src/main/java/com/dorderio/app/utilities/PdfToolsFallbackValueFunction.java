/*
 * A zero-argument function that returns PdfToolsKt.fallbackValue, calling it anew on each invoke;
 * nothing is cached here.
 */
package com.dorderio.app.utilities;

public final class PdfToolsFallbackValueFunction implements kotlin.jvm.functions.Function0 {
  public PdfToolsFallbackValueFunction() {}

  @Override
  public final Object invoke() {
    return PdfToolsKt.fallbackValue();
  }

  public PdfToolsFallbackValueFunction(int i) {}
}
