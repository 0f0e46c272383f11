/*
 * On dismissal, clears progress and unlocks orientation, then sends the stored purchase for server
 * validation with the same cancelled and justPurchased flags as the action.
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface

internal class DismissListener(
    private val outer: ValidatePurchaseAction
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        outer.payment.dismissProgressAndUnlockOrientation()

        outer.payment.validateIabReceiptOnServer(
            outer.purchase,
            outer.cancelled,
            outer.justPurchased)
    }
}
