package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on the PDF editor; its button opens the user's PDFs. */
class TourBannerPdfEditor : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_PDF_EDITOR
    override val titleRes get() = R.string.tour_banner_pdf_editor_title
    override val textRes get() = R.string.tour_banner_pdf_editor_text
    override val target get() = Screen.USER_PDFS
}
