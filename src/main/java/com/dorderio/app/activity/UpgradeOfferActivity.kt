package com.dorderio.app.activity

import com.solrelix.dorderio.R

/** The offer of a Pro (or, with "PRO_PLUS_FLOW", Pro+) subscription for the offer's period. */
open class UpgradeOfferActivity : OfferActivity() {
    val isProPlusFlow: Boolean get() = intent.getBooleanExtra("PRO_PLUS_FLOW", false)

    override val defaultType: String get() = "upgrade"

    override val offerTitle: String
        get() = getString(if (isProPlusFlow) R.string.offer_upgrade_pro_plus_title else R.string.offer_upgrade_title)

    override val productId: String
        get() = (if (isProPlusFlow) "pro_plus_" else "pro_") + offer.period.ifEmpty { "annual" }
}
