/*
 * Fills in an InfoTourPage with this banner's screen id and its title and text resources, and sets
 * no target screen.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner on automating designs. */
class TourBannerAutomation : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_AUTOMATION
    override val titleRes get() = R.string.tour_banner_automation_title
    override val textRes get() = R.string.tour_banner_automation_text
}
