/*
 * A one-argument callback that ignores its argument, tells the held SubscriptionIab instance that
 * a billing response arrived, and returns Unit.
 */
package com.dorderio.app.utilities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SubscriptionIabConsumer implements Function1 {
  public final SubscriptionIab subscriptionIab;

  @Override
  public final Object invoke(Object p1) {
		subscriptionIab.onBillingResponse();
		return Unit.INSTANCE;
	}

  public SubscriptionIabConsumer(SubscriptionIab subscriptionIab) {
    this.subscriptionIab = subscriptionIab;
  }
}
