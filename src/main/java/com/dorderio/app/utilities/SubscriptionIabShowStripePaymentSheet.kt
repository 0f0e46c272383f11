/*
 * Confirms the setup intent for the given product when a payment sheet result arrives.
 */
package com.dorderio.app.utilities

import com.stripe.android.model.SetupIntent

private suspend fun SubscriptionIab.onPaymentSheetResult(setupIntent: SetupIntent, product: String) {
    confirmSetupIntent(setupIntent, product)
}
