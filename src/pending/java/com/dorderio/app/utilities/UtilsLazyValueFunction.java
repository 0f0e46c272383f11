/*
 * A zero-argument function that returns UtilsKt.lazyValue, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsLazyValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsLazyValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.lazyValue();
  }

  public UtilsLazyValueFunction(int i) {}
}
