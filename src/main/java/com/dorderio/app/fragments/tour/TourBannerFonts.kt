/*
 * Supplies an InfoTourPage with this banner's screen id and title and text resources, and sets no
 * target.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on fonts. */
class TourBannerFonts : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_FONTS
    override val titleRes get() = R.string.tour_banner_fonts_title
    override val textRes get() = R.string.tour_banner_fonts_text
}
