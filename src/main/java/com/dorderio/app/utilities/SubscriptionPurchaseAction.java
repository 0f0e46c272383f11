/*
 * Captures everything needed to process one subscription purchase so
 * SubscriptionIab.DefaultImpls.handlePurchase can run later: the purchase, its SKU details, the
 * SKU list and three flags. Invoking it passes them in a fixed order and returns Unit.
 */
package com.dorderio.app.utilities;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import kotlin.Unit;

public final class SubscriptionPurchaseAction implements kotlin.jvm.functions.Function0 {
  public final boolean autoRenew;

  public final boolean restored;

  public final boolean trialActive;

  public final Purchase purchase;

  public final List skus;

  public final SkuDetails skuDetails;

  public final SubscriptionIab subscriptionIab;

  @Override
  public final Object invoke() {
      // The three booleans sit next to each other in both the constructor and this call, so
      // swapping any two of them compiles without error and passes the wrong flag.
      SubscriptionIab.DefaultImpls.handlePurchase(subscriptionIab, purchase, skuDetails, autoRenew, trialActive, restored, skus);
      return Unit.INSTANCE;
  }

  public SubscriptionPurchaseAction(SubscriptionIab subscriptionIab, Purchase purchase, SkuDetails skuDetails, boolean autoRenew, boolean trialActive, boolean restored,
      List skus) {
    this.subscriptionIab = subscriptionIab;
    this.purchase = purchase;
    this.skuDetails = skuDetails;
    this.autoRenew = autoRenew;
    this.trialActive = trialActive;
    this.restored = restored;
    this.skus = skus;
  }
}
