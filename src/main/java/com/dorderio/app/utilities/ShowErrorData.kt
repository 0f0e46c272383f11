/*
 * Adds payment-issue details to the JSON object it is handed: the reason, the data if present, and
 * the error under "<errorSource>_error", e.g. stripe_error.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

internal class ShowErrorData(
    private val data: JSONObject?,
    private val errorSource: String,
    private val error: String
) : (Any?) -> Unit {
    override operator fun invoke(p1: Any?) {
        (p1 as JSONObject).apply {
            put("reason", "payment_issue")
            data?.let { put("data", it) }

            put("${errorSource}_error", error)
        }
    }
}
