package com.android.vending;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, read from its JSON: the order, the product (SKU), the
 * purchase state (see PaymentState), whether it renews, and the JSON itself as the receipt.
 */
public class Purchase {
    public final String orderId;
    public final String sku;
    public final int state;
    public final boolean autoRenewing;
    public final String token;
    public final String originalJson;
    public final String signature;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        state = o.optInt("purchaseState");
        autoRenewing = o.optBoolean("autoRenewing");
        token = o.optString("purchaseToken");
        originalJson = json;
        this.signature = signature;
    }

    public String getOrderId() { return orderId; }

    public String getSku() { return sku; }

    public int getState() { return state; }

    public boolean isAutoRenewing() { return autoRenewing; }

    public String getToken() { return token; }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }
}
