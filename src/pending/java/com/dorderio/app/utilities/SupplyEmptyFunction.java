/*
 * A zero-argument function that returns Suppliers.supplyEmpty, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class SupplyEmptyFunction implements kotlin.jvm.functions.Function0 {
  public SupplyEmptyFunction() {}

  @Override
  public final Object invoke() {
    return Suppliers.supplyEmpty();
  }

  public SupplyEmptyFunction(int i) {}
}
