/*
 * Optionally refreshes the currency code and the plan's prices, always calls resetIab afterwards,
 * then runs the optional callback.
 */
package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

private suspend fun SubscriptionIab.setPaymentMethodWithPrices(
    updateCurrencyCode: Boolean,
    fetchPrices: Boolean,
    plan: String,
    andDo: (() -> Unit)?
) {
    if (updateCurrencyCode)
        fetchCurrencyCode()

    if (fetchPrices) {
        Dorderio.paymentRepository.fetchPrices(plan)
    }

    resetIab()
    andDo?.invoke()
}
