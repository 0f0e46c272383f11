/*
 * A zero-argument function that returns Suppliers.supplyDefault, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class SupplyDefaultFunction implements kotlin.jvm.functions.Function0 {
  public SupplyDefaultFunction() {}

  @Override
  public final Object invoke() {
    return Suppliers.supplyDefault();
  }

  public SupplyDefaultFunction(int i) {}
}
