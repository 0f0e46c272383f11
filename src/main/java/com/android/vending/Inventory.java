package com.android.vending;

import java.util.HashMap;
import java.util.Map;

/** What an inventory query found: the products' details and the user's purchases, by SKU. */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    /** Null when the store gave no details of [sku]. */
    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }

    /** Null when the user owns no purchase of [sku]. */
    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

    public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }

    public void addSkuDetails(SkuDetails d) { skuMap.put(d.getSku(), d); }

    public void addPurchase(Purchase p) { purchaseMap.put(p.getSku(), p); }
}
