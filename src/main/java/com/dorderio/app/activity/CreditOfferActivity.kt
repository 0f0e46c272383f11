package com.dorderio.app.activity

import com.solrelix.dorderio.R

/** The offer of a pack of credits. */
class CreditOfferActivity : OfferActivity() {
    override val defaultType: String get() = "credits"

    override val offerTitle: String get() = getString(R.string.offer_credits_title)

    override val productId: String get() = "credits_offer"
}
