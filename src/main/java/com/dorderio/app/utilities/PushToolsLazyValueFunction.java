/*
 * A zero-argument function that returns the result of PushToolsKt.lazyValue each time it is
 * invoked.
 */
package com.dorderio.app.utilities;

public final class PushToolsLazyValueFunction implements kotlin.jvm.functions.Function0 {
  public PushToolsLazyValueFunction() {}

  @Override
  public final Object invoke() {
    return PushToolsKt.lazyValue();
  }

  public PushToolsLazyValueFunction(int i) {}
}
