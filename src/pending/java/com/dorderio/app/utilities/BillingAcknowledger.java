package com.dorderio.app.utilities;

import com.android.billingclient.api.q_2;

/**
 * Passes the acknowledge result unchanged to ProductCache. This class holds no state.
 */
public final class BillingAcknowledger implements com.android.billingclient.api.c_2 {
  public BillingAcknowledger() {}

  @Override
  public final void c(q_2 p1) {
    ProductCache.handleAcknowledgeResult(p1);
  }

  public BillingAcknowledger(int i) {}
}
