/*
 * Fetches prices for a model and hides the loading view. If the monthly USD price, taken as 0.0
 * when absent, is positive, the model is selected and success reported; otherwise an error toast
 * shows.
 */
package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.core.util.changeVisibility

suspend fun LicensePayment.payModel(model: String) {
    val prices = Dorderio.paymentRepository.fetchPrices(model)

    loadingView?.changeVisibility(View.GONE)

    if (prices != null) {
        val price = prices["month"]?.get("USD") ?: 0.0
        priceUsd = price

        if (price > 0) {
            selectedModel = model
            onPaymentSucceeded()
            refresh()
        } else
            toolbarActivity?.showErrorToast()
    } else
        toolbarActivity?.showErrorToast()
}
