/*
 * A zero-argument function that returns UtilsKt.computedValue, calling it anew on every invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsComputedValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsComputedValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.computedValue();
  }

  public UtilsComputedValueFunction(int i) {}
}
