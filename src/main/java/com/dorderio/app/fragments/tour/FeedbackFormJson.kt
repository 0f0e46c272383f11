/*
 * Fills feedback JSON with the reason, the purchase's original JSON, and the payment's errorCode
 * and json values under http_status and http_result.
 */
package com.dorderio.app.fragments.tour

import com.android.vending.Purchase
import org.json.JSONObject

internal class FeedbackFormJson(
    private val payment: PremiumPayment,
    private val purchase: Purchase,
    private val reason: String
) : (JSONObject) -> Unit {

    override fun invoke(obj: JSONObject) {
        obj
            .put("reason", reason)
            .put("purchase_json", purchase.originalJson)
            .put("http_status", payment.errorCode)
            .put("http_result", payment.json)
    }
}
