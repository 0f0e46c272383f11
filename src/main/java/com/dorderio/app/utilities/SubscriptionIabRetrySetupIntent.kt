/*
 * Retries a setup intent by confirming it again for the given product.
 */
package com.dorderio.app.utilities

import com.stripe.android.model.SetupIntent

private suspend fun SubscriptionIab.retrySetupIntent(setupIntent: SetupIntent, product: String) {
    confirmSetupIntent(setupIntent, product)
}
