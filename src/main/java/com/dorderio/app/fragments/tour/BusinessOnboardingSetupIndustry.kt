package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The business onboarding step that asks the business's industry. */
class BusinessOnboardingSetupIndustry : SetupChoicePage() {

    override val screen = Screen.BUSINESS_ONBOARDING_SETUP_INDUSTRY
    override val choicesRes get() = R.array.setup_industries
    override val key get() = "company_industry"
    override val next get() = Screen.BUSINESS_ONBOARDING_EMPLOYEES
}
