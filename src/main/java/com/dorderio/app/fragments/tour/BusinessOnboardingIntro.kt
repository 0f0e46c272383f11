package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The first page of a business's onboarding: what setting up the business gives. */
class BusinessOnboardingIntro : InfoTourPage() {

    override val screen = Screen.BUSINESS_ONBOARDING_INTRO
    override val titleRes get() = R.string.tour_business_onboarding_intro_title
    override val textRes get() = R.string.tour_business_onboarding_intro_text
}
