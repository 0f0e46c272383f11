package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.dorderio.app.utilities.openStore
import com.solrelix.dorderio.R

/** A tour page asking the user to rate the app; its button opens the app's page in the store. */
class TourAppReview : InfoTourPage() {

    override val screen = Screen.TOUR_APP_REVIEW
    override val titleRes get() = R.string.tour_app_review_title
    override val textRes get() = R.string.tour_app_review_text
    override val actionRes get() = R.string.tour_rate

    override fun onAction() {
        activity?.openStore()
        nextTourPage()
    }
}
