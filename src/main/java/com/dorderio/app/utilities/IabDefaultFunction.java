/*
 * A zero-argument function that returns whatever Iab.Helper.provideDefault produces, calling it
 * again on each invoke.
 */
package com.dorderio.app.utilities;

public final class IabDefaultFunction implements kotlin.jvm.functions.Function0 {
  public IabDefaultFunction() {}

  @Override
  public final Object invoke() {
    return Iab.Helper.provideDefault();
  }

  public IabDefaultFunction(int i) {}
}
