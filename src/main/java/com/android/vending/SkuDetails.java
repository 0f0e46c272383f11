package com.android.vending;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store offers it, read from its JSON: its price as text ("$7.49") and in
 * millionths of the currency, and the introductory price where one is offered.
 */
public class SkuDetails {
    public final String sku;
    public final String price;
    public final long priceAmountMicros;
    public final String introductoryPrice;
    public final Long introductoryPriceAmountMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        introductoryPrice = o.has("introductoryPrice") ? o.optString("introductoryPrice") : null;
        introductoryPriceAmountMicros = o.has("introductoryPriceAmountMicros") ? o.optLong("introductoryPriceAmountMicros") : null;
    }

    public String getSku() { return sku; }

    public String getPrice() { return price; }

    public long getPriceAmountMicros() { return priceAmountMicros; }

    /** Null when no introductory price is offered. */
    public String getIntroductoryPrice() { return introductoryPrice; }

    /** Null when no introductory price is offered. */
    public Long getIntroductoryPriceAmountMicros() { return introductoryPriceAmountMicros; }
}
