/*
 * A zero-argument action that calls endFlow on the held Iab instance and returns Unit, for code
 * that expects a Kotlin Function0.
 */
package com.dorderio.app.utilities;

import kotlin.Unit;

public final class IabEndFlowRunnable implements kotlin.jvm.functions.Function0 {
  public final Iab iab;

  @Override
  public final Object invoke() {
    iab.endFlow();
    return Unit.INSTANCE;
  }

  public IabEndFlowRunnable(Iab iab) {
    this.iab = iab;
  }
}
