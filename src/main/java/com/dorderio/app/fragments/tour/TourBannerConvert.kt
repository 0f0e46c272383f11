package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on converting files; its button opens the converter. */
class TourBannerConvert : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_CONVERT
    override val titleRes get() = R.string.tour_banner_convert_title
    override val textRes get() = R.string.tour_banner_convert_text
    override val target get() = Screen.CONVERT
}
