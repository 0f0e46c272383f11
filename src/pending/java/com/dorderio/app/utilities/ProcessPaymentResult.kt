/*
 * Handles the server's reply to a payment request. It hides the progress overlay and view, then
 * picks exactly one outcome from the status and body. Success marks the payment as paying and
 * posts an event. Failures show an error, report it, or offer support contact. The checks run in a
 * fixed order, so an earlier case wins over a later one.
 */
package com.dorderio.app.utilities

import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.describe
import com.dorderio.core.base.drawableRes
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.util.logD
import com.dorderio.core.util.report
import org.json.JSONObject

internal class ProcessPaymentResult(
    private val payment: Payment,
    private val joParams: JSONObject,
    private val payingWithCredits: Boolean,
    private val method: PaymentMethod,
    private val sourceOrToken: String?
) : (Any?) -> Unit {
    override operator fun invoke(p1: Any?) {
        val response = p1 as ApiResponse<*>
        payment.activity?.let { ProgressOverlay.hideProgress(it) }
        payment.view?.let { applyVisibility(View.GONE, it) }

        // Despite its name, this holds the HTTP status number.
        val strBody = response.status
        val jsonResult = response.data

        // Success needs a status below 300 and handleResponse returning true; a body that is not a
        // JSON object reaches handleResponse as null.
        if (strBody < 300 && payment.handleResponse(jsonResult as? JSONObject, joParams)) {
            logD("jsonResult: $jsonResult")
            payment.isPaying = true
            Event("cmdNotifyPaymentSuccessful", payment.itemId, strBody, joParams.toString(), jsonResult).post(0L)
            if (payingWithCredits)
                payment.activity?.showCreditsPurchased(null)
        } else if (response.noConnection) {
            payment.showCommonError(R.string.please_check_your_connection.drawableRes(), false)
        } else if (strBody == 400 && (jsonResult as? String)?.replace("\"", "")?.isNotEmpty() == true) {
            report(Exception("Process $method payment failed for $sourceOrToken, status $strBody $jsonResult"))
            payment.showCommonError((jsonResult as String).removeSurrounding("\""), true)
        } else if (jsonResult is JSONObject && jsonResult.has("message")) {
            report(Exception("Process $method payment failed for $sourceOrToken, status $strBody $jsonResult"))
            val errorMessage = jsonResult.getString("message")
            if (strBody == 400)
                payment.showCommonError(errorMessage, true)
            else
                payment.showError("stripe", errorMessage, joParams)
        } else if (jsonResult is String) {
            report(Exception("Process $method payment failed for $sourceOrToken, status $strBody $jsonResult"))
            payment.showError("stripe", jsonResult.removeSurrounding("\""), joParams)
        } else if (payment.activity.isUsageExceeded) {
            payment.isPaying = false
        } else {
            // Anything left is reported with the body's description, and the user is offered a
            // support contact whose email ProcessPaymentRetry builds.
            report(Exception("Process $method payment failed for $sourceOrToken, status $strBody ${jsonResult.describe}"))
            payment.isPaying = false
            payment.activity?.contactSupportOnFailure(
                message = ProcessPaymentRetry(
                    payment,
                    joParams,
                    response
                )
            )
        }
    }
}
