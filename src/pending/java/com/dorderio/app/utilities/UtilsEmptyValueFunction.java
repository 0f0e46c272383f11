/*
 * A zero-argument function that returns UtilsKt.emptyValue, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class UtilsEmptyValueFunction implements kotlin.jvm.functions.Function0 {
  public UtilsEmptyValueFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt.emptyValue();
  }

  public UtilsEmptyValueFunction(int i) {}
}
