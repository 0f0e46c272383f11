package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The first page of the onboarding: a welcome. */
class OnboardingWelcome : InfoTourPage() {

    override val screen = Screen.ONBOARDING_WELCOME
    override val titleRes get() = R.string.tour_onboarding_welcome_title
    override val textRes get() = R.string.tour_onboarding_welcome_text
}
