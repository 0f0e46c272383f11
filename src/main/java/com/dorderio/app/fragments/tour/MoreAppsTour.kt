package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour page on the maker's other apps, which the menu offers. */
class MoreAppsTour : InfoTourPage() {

    override val screen = Screen.TOUR_MORE_APPS
    override val titleRes get() = R.string.tour_more_apps_title
    override val textRes get() = R.string.tour_more_apps_text
}
