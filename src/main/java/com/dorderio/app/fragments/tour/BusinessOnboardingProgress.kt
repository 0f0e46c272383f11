package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.dorderio.app.fragments.ScreenOption
import com.dorderio.app.fragments.ScreenOptions
import com.solrelix.dorderio.R

/** The business onboarding's remaining steps: the brand kit's logos, colours and fields, then the team; each opens with the company's arguments. */
class BusinessOnboardingProgress : ScreenOptions() {

    override val screen = Screen.BUSINESS_ONBOARDING_PROGRESS

    override val options = listOf(
        ScreenOption(Screen.BRAND_KIT_LOGOS, R.string.brand_kit_logos),
        ScreenOption(Screen.BRAND_KIT_COLORS, R.string.brand_kit_colors),
        ScreenOption(Screen.BRAND_KIT_FIELDS, R.string.brand_kit_fields),
        ScreenOption(Screen.TEAM, R.string.team)
    )
}
