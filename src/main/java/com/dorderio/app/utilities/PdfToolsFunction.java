/*
 * A zero-argument function whose invoke returns the result of PdfToolsKt.lazyValue.
 */
package com.dorderio.app.utilities;

public final class PdfToolsFunction implements kotlin.jvm.functions.Function0 {
  public PdfToolsFunction() {}

  @Override
  public final Object invoke() {
    return PdfToolsKt.lazyValue();
  }

  public PdfToolsFunction(int i) {}
}
