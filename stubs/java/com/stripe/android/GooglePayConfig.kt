// Stand-in for Stripe's GooglePayConfig (com.stripe.android:payments-core), which can't be had here:
// the tokenization that a Google Pay request names, for the account of the publishable key.
package com.stripe.android

import org.json.JSONObject

/** How Google Pay hands the card to Stripe: through the "stripe" gateway, for [publishableKey]. */
class GooglePayConfig(private val publishableKey: String) {
    val tokenizationSpecification: JSONObject
        get() = JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put(
                "parameters", JSONObject()
                    .put("gateway", "stripe")
                    .put("stripe:version", "2020-03-02")
                    .put("stripe:publishableKey", publishableKey)
            )
}
