/*
 * A zero-argument function that returns UtilsKt.currentValue, calling it anew on every invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsCurrentValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsCurrentValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.currentValue();
  }

  public UtilsCurrentValueFunction(int i) {}
}
