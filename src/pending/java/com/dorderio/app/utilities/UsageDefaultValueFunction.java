/*
 * A zero-argument function that returns UsageKt.defaultValue, calling it anew on every invoke.
 */
package com.dorderio.app.utilities;

public final class UsageDefaultValueFunction implements kotlin.jvm.functions.Function0 {
  public UsageDefaultValueFunction() {}

  @Override
  public final Object invoke() {
    return UsageKt.defaultValue();
  }

  public UsageDefaultValueFunction(int i) {}
}
