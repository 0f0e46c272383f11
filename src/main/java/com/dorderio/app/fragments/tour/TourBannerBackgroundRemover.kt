/*
 * Fills in an InfoTourPage with this banner's screen id and its title and text string resources;
 * unlike some banners, it overrides no target.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on removing photos' backgrounds. */
class TourBannerBackgroundRemover : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_BACKGROUND_REMOVER
    override val titleRes get() = R.string.tour_banner_background_remover_title
    override val textRes get() = R.string.tour_banner_background_remover_text
}
