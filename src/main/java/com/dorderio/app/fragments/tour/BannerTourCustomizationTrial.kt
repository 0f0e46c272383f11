package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** A tour banner offering a trial of customising templates; its button opens the upgrade screen. */
class BannerTourCustomizationTrial : InfoTourPage() {

    override val screen = Screen.TOUR_BANNER_CUSTOMIZATION_TRIAL
    override val titleRes get() = R.string.tour_banner_customization_trial_title
    override val textRes get() = R.string.tour_banner_customization_trial_text
    override val target get() = Screen.UPGRADE_CAROUSEL
}
