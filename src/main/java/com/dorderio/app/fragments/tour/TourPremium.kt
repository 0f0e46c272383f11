package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A page of the premium tour: what premium gives, one feature a page; its button goes on. */
class TourPremium : InfoTourPage() {
    private val features = listOf(
        R.string.tour_premium_templates_title to R.string.tour_premium_templates_text,
        R.string.tour_premium_pdf_title to R.string.tour_premium_pdf_text,
        R.string.tour_premium_brand_title to R.string.tour_premium_brand_text
    )

    override val screen = Screen.TOUR_PREMIUM
    override val titleRes get() = features[pageIndex % features.size].first
    override val textRes get() = features[pageIndex % features.size].second
}
