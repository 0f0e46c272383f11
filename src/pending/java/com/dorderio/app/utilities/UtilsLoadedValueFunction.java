/*
 * A zero-argument function that returns UtilsKt.loadedValue, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsLoadedValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsLoadedValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.loadedValue();
  }

  public UtilsLoadedValueFunction(int i) {}
}
