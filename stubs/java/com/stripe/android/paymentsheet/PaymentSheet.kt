// Stand-in for Stripe's PaymentSheet (com.stripe.android:paymentsheet), which can't be had here.
// It holds only the members that the app calls. No card form is shown: every sheet that it is asked
// to present fails at once, so no payment is ever made and nothing is bought.
package com.stripe.android.paymentsheet

import androidx.activity.ComponentActivity
import com.stripe.android.paymentsheet.addresselement.AddressDetails

/** The card payment sheet of a screen; [callback] gets the result of each sheet it presents. */
class PaymentSheet(activity: ComponentActivity, private val callback: PaymentSheetResultCallback) {
    /** The payer's details that the sheet fills in. */
    data class BillingDetails(
        val name: String? = null,
        val email: String? = null,
        val phone: String? = null
    )

    /** How the sheet is shown: the seller's name and the details it starts with. */
    class Configuration(
        val merchantDisplayName: String,
        val defaultBillingDetails: BillingDetails? = null,
        val shippingDetails: AddressDetails? = null
    )

    /** Would take the card for the setup intent [setupIntentClientSecret]; here it always fails. */
    fun presentWithSetupIntent(setupIntentClientSecret: String, configuration: Configuration? = null) {
        callback.onPaymentSheetResult(PaymentSheetResult.Failed(IllegalStateException("Card payments are not available")))
    }
}

/** Gets the result of a payment sheet. */
fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}

/** How a payment sheet ended. */
sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}
