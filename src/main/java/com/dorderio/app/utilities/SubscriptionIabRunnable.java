/*
 * A deferred action that pairs a SubscriptionIab with a callback. Invoking it hands the callback
 * to runWithCallback on that instance and then returns Unit.
 */
package com.dorderio.app.utilities;

import kotlin.Unit;

public final class SubscriptionIabRunnable implements kotlin.jvm.functions.Function0 {
  public final kotlin.jvm.functions.Function0 callback;

  public final SubscriptionIab subscriptionIab;

  @Override
  public final Object invoke() {
    subscriptionIab.runWithCallback(callback);
    return Unit.INSTANCE;
  }

  public SubscriptionIabRunnable(SubscriptionIab subscriptionIab, kotlin.jvm.functions.Function0 callback) {
    this.subscriptionIab = subscriptionIab;
    this.callback = callback;
  }
}
