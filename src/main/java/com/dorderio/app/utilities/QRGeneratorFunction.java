/*
 * A zero-argument function that returns QRGenerator.lazyValue, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class QRGeneratorFunction implements kotlin.jvm.functions.Function0 {
  public QRGeneratorFunction() {}

  @Override
  public final Object invoke() {
    return QRGenerator.lazyValue();
  }

  public QRGeneratorFunction(int i) {}
}
