/*
 * A zero-argument function that returns UtilsKt.storedValue, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsStoredValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsStoredValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.storedValue();
  }

  public UtilsStoredValueFunction(int i) {}
}
