package com.dorderio.app.utilities;

import com.android.billingclient.api.q_2;

/**
 * Passes both the result and the string to ProductCache. This class holds no state.
 */
public final class BillingSkuErrorHandler implements com.android.billingclient.api.s_2 {
  public BillingSkuErrorHandler() {}

  @Override
  public final void e(q_2 p1, String p2) {
    ProductCache.handleSkuResult(p1, p2);
  }

  public BillingSkuErrorHandler(int i) {}
}
