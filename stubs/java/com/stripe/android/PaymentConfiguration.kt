// Stand-in for Stripe's PaymentConfiguration (com.stripe.android:payments-core), which can't be had
// here: it only keeps the publishable key that the app sets up.
package com.stripe.android

import android.content.Context

/** The Stripe account that payments go to, set once by the app. */
class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        private var instance: PaymentConfiguration? = null

        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }

        fun getInstance(context: Context): PaymentConfiguration =
            instance ?: throw IllegalStateException("PaymentConfiguration was not initialized")
    }
}
