package com.dorderio.app.activity

/** The upgrade offer in its scrolling variant: the same offer and purchase as [UpgradeOfferActivity]. */
class ScrollableUpgradeOfferActivity : UpgradeOfferActivity() {
    override val defaultType: String get() = "upgradeScrollable"
}
