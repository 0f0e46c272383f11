/*
 * Opens a purchase support contact from the payment's activity with details attached, and
 * ShowErrorData fills the email extra; does nothing while the activity is null.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

internal class ShowErrorSupport(
    private val payment: Payment,
    private val data: JSONObject?,
    private val errorSource: String,
    private val error: String
) : () -> Unit {
    override operator fun invoke() {
        payment.activity?.contactSupport(
            Support.PURCHASE,
            attachDetails = true,
            emailExtra = ShowErrorData(data, errorSource, error)
        )
    }
}
