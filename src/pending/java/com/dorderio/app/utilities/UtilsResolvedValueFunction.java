/*
 * A zero-argument function that returns UtilsKt.resolvedValue, calling it anew on every invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsResolvedValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsResolvedValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.resolvedValue();
  }

  public UtilsResolvedValueFunction(int i) {}
}
