// Stand-in for the app store's billing service (none is had): it connects, knows of no purchase
// and no product, and answers every purchase unpaid ("billing unavailable").
package com.android.vending;

import android.app.Activity;
import android.content.Context;

import java.util.List;

class NoStore implements IabHelper.Store {
    @Override
    public IabResult connect(Context context, String publicKey) {
        return new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful.");
    }

    @Override
    public Inventory queryInventory(List<String> skus) {
        return new Inventory();
    }

    @Override
    public void purchase(Activity activity, String sku, List<String> oldSkus, IabHelper.OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "No store: " + sku + " was not bought"), null);
    }
}
