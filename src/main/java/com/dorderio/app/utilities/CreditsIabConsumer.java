/*
 * A one-argument callback that ignores its argument, tells the held CreditsIab instance that a
 * billing response arrived, and then returns Unit.
 */
package com.dorderio.app.utilities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CreditsIabConsumer implements Function1 {
  public final CreditsIab creditsIab;

  @Override
  public final Object invoke(Object p1) {
		creditsIab.onBillingResponse();
		return Unit.INSTANCE;
	}

  public CreditsIabConsumer(CreditsIab creditsIab) {
    this.creditsIab = creditsIab;
  }
}
