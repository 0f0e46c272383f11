/*
 * Deferred call that sends the purchase for server validation with its cancelled and justPurchased
 * flags; DismissListener reads these same fields.
 */
package com.dorderio.app.fragments.tour

import com.android.vending.Purchase

internal class ValidatePurchaseAction(
    val payment: PremiumPayment,
    val purchase: Purchase,
    val cancelled: Boolean,
    val justPurchased: Boolean
) : () -> Unit {

    override fun invoke() {
        payment.validateIabReceiptOnServer(purchase, cancelled, justPurchased)
    }
}
