/*
 * Refreshes the currency code before storing the payment method, then runs the optional callback
 * last.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.PaymentMethod

private suspend fun SubscriptionIab.setPaymentMethodAndNotify(
    value: PaymentMethod,
    andDo: (() -> Unit)?
) {
    fetchCurrencyCode()
    setPaymentMethod(value)
    andDo?.invoke()
}
