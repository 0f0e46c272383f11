/*
 * A zero-argument function that returns UtilsKt.cachedValue, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsCachedValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsCachedValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.cachedValue();
  }

  public UtilsCachedValueFunction(int i) {}
}
