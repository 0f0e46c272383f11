/*
 * Opens a purchase support contact from the activity with details attached, and
 * ProcessPaymentRetryResult adds the request params and response to the email.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

internal class ProcessPaymentRetry(
    private val payment: Payment,
    private val joParams: JSONObject,
    private val response: ApiResponse<*>
) : () -> Unit {
    override fun invoke() {
        payment.activity?.contactSupport(
            when {
                else -> Support.PURCHASE
            },
            attachDetails = true,
            emailExtra = ProcessPaymentRetryResult(joParams, response)
        )
    }
}
