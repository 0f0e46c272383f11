package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on the paid plan; its button opens the upgrade screen. */
class TourBannerUpgrade : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_UPGRADE
    override val titleRes get() = R.string.tour_banner_upgrade_title
    override val textRes get() = R.string.tour_banner_upgrade_text
    override val target get() = Screen.UPGRADE_CAROUSEL
}
