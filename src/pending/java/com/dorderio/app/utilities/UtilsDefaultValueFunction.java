/*
 * A zero-argument function that returns UtilsKt.defaultValue, calling it anew on every invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsDefaultValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsDefaultValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.defaultValue();
  }

  public UtilsDefaultValueFunction(int i) {}
}
