/*
 * Fills feedback JSON with reason payment_issue and the given billing status under iab_status.
 */
package com.dorderio.app.fragments.tour

import org.json.JSONObject

internal class IabFailedFeedbackFormJson(
    private val status: String
) : (JSONObject) -> Unit {

    override fun invoke(obj: JSONObject) {
        obj
            .put("reason", "payment_issue")
            .put("iab_status", status)
    }
}
