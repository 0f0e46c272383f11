/*
 * A zero-argument function that returns Suppliers.supplyFallback, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class SupplyFallbackFunction implements kotlin.jvm.functions.Function0 {
  public SupplyFallbackFunction() {}

  @Override
  public final Object invoke() {
    return Suppliers.supplyFallback();
  }

  public SupplyFallbackFunction(int i) {}
}
