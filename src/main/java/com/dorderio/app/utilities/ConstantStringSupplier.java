/*
 * A Kotlin zero-argument function that returns, on every call, the same string captured at
 * construction.
 */
package com.dorderio.app.utilities;

public final class ConstantStringSupplier implements kotlin.jvm.functions.Function0 {
  public final String value;

  @Override
  public final Object invoke() {
    return value;
  }

  public ConstantStringSupplier(String value) {
    this.value = value;
  }
}
