// Stand-in for Stripe's SetupIntent (com.stripe.android:payments-model), which can't be had here:
// only the members that the app calls.
package com.stripe.android.model

/** A card saved for later payments, as Stripe answers it. */
data class SetupIntent(
    val id: String?,
    val clientSecret: String?,
    val paymentMethodId: String?
)
