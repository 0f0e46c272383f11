/*
 * A zero-argument function that returns UtilsKt.fallbackValue, calling it anew on every invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsFallbackValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsFallbackValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.fallbackValue();
  }

  public UtilsFallbackValueFunction(int i) {}
}
