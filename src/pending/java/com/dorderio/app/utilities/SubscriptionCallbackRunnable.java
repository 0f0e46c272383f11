package com.dorderio.app.utilities;

import com.android.billingclient.api.q_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Defers handing the captured result to the listener until this is invoked.
 */
public final class SubscriptionCallbackRunnable implements functions.Function0 {
  public final Function1 listener;

  public final q_2 purchase;

  @Override
  public final Object invoke() {
    // The listener's own return value is discarded, and Unit is returned instead.
    listener.invoke(purchase);
    return Unit.INSTANCE;
  }

  public SubscriptionCallbackRunnable(Function1 listener, q_2 purchase) {
    this.listener = listener;
    this.purchase = purchase;
  }
}
