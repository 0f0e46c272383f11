package com.dorderio.app.utilities

import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails

/**
 * The billing state of an in-app billing screen: its connection to Play billing, the store
 * products it fetched and the state that it keeps when it is recreated.
 */
class ProductCache(val client: BillingClient) {
    /** The answer of Play billing to the connection; null until it answered. */
    var responseCode: Int? = null

    /** Whether Play billing is connected and can sell. */
    val ready: Boolean get() = responseCode == BillingClient.BillingResponseCode.OK

    /** The store products fetched so far, by id. */
    val details = mutableMapOf<String, SkuDetails>()

    /** The product that a running card payment buys. */
    var cardProductId: String? = null

    /** What the screen keeps in its saved instance state; stored there by reference. */
    val savedState = Bundle()
}
