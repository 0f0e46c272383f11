package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on writing texts with AI. */
class TourBannerAiWrite : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_AI_WRITE
    override val titleRes get() = R.string.tour_banner_ai_write_title
    override val textRes get() = R.string.tour_banner_ai_write_text
}
