/*
 * Receives consume responses from the Play Billing client and passes both the BillingResult and
 * the purchase token string, unchanged and in that order, to ProductCache.handleSkuResult.
 */
package com.dorderio.app.utilities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public final class BillingSkuErrorHandler implements ConsumeResponseListener {
  public BillingSkuErrorHandler() {}

  @Override
  public final void onConsumeResponse(BillingResult p1, String p2) {
    ProductCache.handleSkuResult(p1, p2);
  }

  public BillingSkuErrorHandler(int i) {}
}
