/*
 * A zero-argument function that returns UsageKt.lazyValue, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class UsageLazyValueFunction implements kotlin.jvm.functions.Function0 {
  public UsageLazyValueFunction() {}

  @Override
  public final Object invoke() {
    return UsageKt.lazyValue();
  }

  public UsageLazyValueFunction(int i) {}
}
