package com.dorderio.app.utilities

import androidx.activity.ComponentActivity
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.addresselement.AddressDetails

/** A screen that takes card payments through Stripe's payment sheet. */
interface StripePayment {
    /** The screen's payment sheet; set up while the screen is created. */
    var wrapper: StripeWrapper

    /** The shipping address that the payment sheet starts with; null for none. */
    fun getShippingDetails(): AddressDetails?

    /** Holds the payment sheet of [activity]; each sheet it presents hands its result to the caller. */
    class StripeWrapper(activity: ComponentActivity) {
        private var onResult: ((PaymentSheetResult) -> Unit)? = null
        private val paymentSheet = PaymentSheet(activity) { result ->
            val handler = onResult
            onResult = null
            handler?.invoke(result)
        }

        /** Shows the sheet that takes a card for the setup intent [clientSecret]; [onResult] gets how it ended. */
        fun present(
            clientSecret: String,
            billingDetails: PaymentSheet.BillingDetails?,
            shippingDetails: AddressDetails?,
            onResult: (PaymentSheetResult) -> Unit
        ) {
            this.onResult = onResult
            paymentSheet.presentWithSetupIntent(
                clientSecret,
                PaymentSheet.Configuration(AppConfig.appName, billingDetails, shippingDetails)
            )
        }
    }
}
