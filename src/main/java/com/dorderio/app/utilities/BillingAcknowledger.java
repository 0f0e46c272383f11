/*
 * Forwards each Play Billing acknowledge-purchase response to
 * ProductCache.handleAcknowledgeResult. This gives that static handler the listener shape that the
 * billing client's acknowledge call requires.
 */
package com.dorderio.app.utilities;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class BillingAcknowledger implements AcknowledgePurchaseResponseListener {
  public BillingAcknowledger() {}

  @Override
  public final void onAcknowledgePurchaseResponse(BillingResult p1) {
    ProductCache.handleAcknowledgeResult(p1);
  }

  public BillingAcknowledger(int i) {}
}
