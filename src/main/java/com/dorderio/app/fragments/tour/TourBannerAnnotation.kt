package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on annotating PDFs; its button opens the user's PDFs. */
class TourBannerAnnotation : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_ANNOTATION
    override val titleRes get() = R.string.tour_banner_annotation_title
    override val textRes get() = R.string.tour_banner_annotation_text
    override val target get() = Screen.USER_PDFS
}
