/*
 * Fills the JSON object it is handed with payment-issue details for a support email: the request
 * params, the HTTP status, and the response body if it is a JSON object.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

internal class ProcessPaymentRetryResult(
    private val joParams: JSONObject,
    private val response: ApiResponse<*>
) : (Any?) -> Unit {
    override operator fun invoke(p1: Any?) {
        (p1 as JSONObject).apply {
            put("reason", "payment_issue")
            put("data", joParams)
            put("http_status", response.status)
            response.data.let {
                if (it is JSONObject)
                    put("response", it)
            }
        }
    }
}
