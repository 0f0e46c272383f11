/*
 * A zero-argument function that returns UsageKt.fallbackValue, calling it anew on every invoke.
 */
package com.dorderio.app.utilities;

public final class UsageFallbackValueFunction implements kotlin.jvm.functions.Function0 {
  public UsageFallbackValueFunction() {}

  @Override
  public final Object invoke() {
    return UsageKt.fallbackValue();
  }

  public UsageFallbackValueFunction(int i) {}
}
