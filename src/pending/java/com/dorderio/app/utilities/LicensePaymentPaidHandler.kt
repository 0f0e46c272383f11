/*
 * Handles the result of a license purchase request. A paid result for the current company zeroes
 * the price, reports success, refreshes and passes true to handlePaymentResult. Anything else ends
 * loading and defers to showPaymentResult, whose error path shows an alert to retry with the same
 * response and params, or to contact support with the roles response attached.
 */
package com.dorderio.app.utilities

import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.network.ApiResult
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.core.base.getFormattedString
import com.dorderio.core.base.getString
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.changeVisibility
import com.dorderio.core.util.createAlert
import com.dorderio.core.util.log
import com.dorderio.core.util.showAlert
import org.json.JSONObject

private fun LicensePayment.showPaymentError(
    joResponse: JSONObject,
    joParams: JSONObject,
    result: ApiResult<*>,
    showError: Boolean
) {
    if (showError) {
        // The alert is built by buildErrorDialog and shown with test keys for its retry and
        // contact buttons.
        toolbarActivity?.let { a ->
            a.createAlert(
                getFormattedString(R.string.something_went_wrong_please_contact_s, getString(R.string.premium_at_app_com))
            ) {
                buildErrorDialog(result, this, joResponse, joParams)
            }
        }.showAlert(
            upgrade.button.retry.key,
            negativeTestKey = feedback.button.contact.key
        )
    }
}

private fun LicensePayment.buildErrorDialog(
    result: ApiResult<*>,
    builder: AlertBuilder,
    joResponse: JSONObject,
    joParams: JSONObject
) {
    builder.positiveButton(R.string.retry) {
        purchase(joResponse, joParams)
    }
    builder.negativeButton(getFormattedString(R.string.contact_s, AppConfig.contactName())) {
        log("Stripe subscription purchase failed, sending feedback")
        toolbarActivity?.showSupport(Support.PURCHASE, sendFeedback = true) {
            it.put("roles_http_status", result.status)
            val roles = result.result
            // A JSON object result sends its roles array, or the whole result when that array is
            // absent; any other result is sent as its string, or null.
            if (roles is JSONObject) {
                val rolesArray = roles.optJSONArray("roles")
                it.put("roles_http_result", rolesArray ?: result.result)
            } else {
                it.put("roles_http_result", roles?.toString())
            }
        }
    }
}

fun LicensePayment.invokeWithResult(
    joResponse: JSONObject,
    joParams: JSONObject,
    result: ApiResult<*>,
    isPaid: Boolean
) {
    // Success needs both the paid flag and a current company matching companyId; a null current
    // company counts as a mismatch.
    if (isPaid && currentCompany?.matches(this.companyId) == true) {
        priceUsd = 0.0
        onPaymentSucceeded()
        refresh()

        handlePaymentResult(true)
    } else {
        isLoading = false
        loadingView?.changeVisibility(View.GONE)

        showPaymentResult(
            toolbarActivity,
            result.isUnauthorized,
            { purchase(joResponse, joParams) }
        ) {
            showPaymentError(joResponse, joParams, result, it)
        }
    }
}
