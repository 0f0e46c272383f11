// Stand-in for Stripe's AddressDetails (com.stripe.android:paymentsheet), which can't be had here:
// only the members that the app calls.
package com.stripe.android.paymentsheet.addresselement

/** A shipping address that a payment sheet starts with. */
data class AddressDetails(
    val name: String? = null,
    val phoneNumber: String? = null
)
