/*
 * Binds a Purchase to a listener so the notification can be deferred. Each invoke passes that same
 * Purchase to the listener, discards the listener's result, and returns Unit.
 */
package com.dorderio.app.utilities;

import com.android.billingclient.api.Purchase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SubscriptionCallbackRunnable implements kotlin.jvm.functions.Function0 {
  public final Function1 listener;

  public final Purchase purchase;

  @Override
  public final Object invoke() {
    listener.invoke(purchase);
    return Unit.INSTANCE;
  }

  public SubscriptionCallbackRunnable(Function1 listener, Purchase purchase) {
    this.listener = listener;
    this.purchase = purchase;
  }
}
