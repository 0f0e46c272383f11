package com.dorderio.app.utilities

import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.dorderio.core.util.logError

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

    companion object {
        /** Play billing's answer to the acknowledgement of a purchase: a failure is logged. */
        @JvmStatic
        fun handleAcknowledgeResult(result: BillingResult) {
            if (result.responseCode != BillingClient.BillingResponseCode.OK)
                logError(Exception("Could not acknowledge a purchase: ${result.responseCode} ${result.debugMessage}"))
        }

        /** Play billing's answer to the use of the purchase [token]: a failure is logged. */
        @JvmStatic
        fun handleSkuResult(result: BillingResult, token: String) {
            if (result.responseCode != BillingClient.BillingResponseCode.OK)
                logError(Exception("Could not consume the purchase $token: ${result.responseCode} ${result.debugMessage}"))
        }
    }
}
