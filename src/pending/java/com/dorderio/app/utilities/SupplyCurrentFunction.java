/*
 * A zero-argument function that returns Suppliers.supplyCurrent, calling it again on each invoke.
 */
package com.dorderio.app.utilities;

public final class SupplyCurrentFunction implements kotlin.jvm.functions.Function0 {
  public SupplyCurrentFunction() {}

  @Override
  public final Object invoke() {
    return Suppliers.supplyCurrent();
  }

  public SupplyCurrentFunction(int i) {}
}
