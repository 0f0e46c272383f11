/*
 * Returns the result of UtilsKt$unlockFeatureViaFluer$1.lazyValue each time it is invoked, wrapped
 * as a Kotlin Function0.
 */
package com.dorderio.app.utilities;

public final class UnlockFeatureFluerFunction implements kotlin.jvm.functions.Function0 {
  public UnlockFeatureFluerFunction() {}

  @Override
  public final Object invoke() {
    return UtilsKt$unlockFeatureViaFluer$1.lazyValue();
  }

  public UnlockFeatureFluerFunction(int i) {}
}
