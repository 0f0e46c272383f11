// Stand-in for Stripe's API client (com.stripe.android:payments-core), which can't be had here: it
// holds only the members that the app calls and reaches no payment service.
package com.stripe.android

import android.content.Context

/** The client of Stripe's API for the account of [publishableKey]. */
class Stripe(context: Context, val publishableKey: String)
