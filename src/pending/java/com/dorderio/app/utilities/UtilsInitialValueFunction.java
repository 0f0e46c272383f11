/*
 * A zero-argument function that returns UtilsKt.initialValue, calling it anew on every invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsInitialValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsInitialValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.initialValue();
  }

  public UtilsInitialValueFunction(int i) {}
}
