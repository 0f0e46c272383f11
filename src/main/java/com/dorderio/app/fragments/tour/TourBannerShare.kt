package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on sharing and scheduling posts; its button opens the scheduled posts. */
class TourBannerShare : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_SHARE
    override val titleRes get() = R.string.tour_banner_share_title
    override val textRes get() = R.string.tour_banner_share_text
    override val target get() = Screen.SCHEDULE
}
