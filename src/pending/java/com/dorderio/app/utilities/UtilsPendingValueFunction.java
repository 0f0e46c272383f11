/*
 * A zero-argument function that returns UtilsKt.pendingValue, calling it anew on every invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsPendingValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsPendingValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.pendingValue();
  }

  public UtilsPendingValueFunction(int i) {}
}
