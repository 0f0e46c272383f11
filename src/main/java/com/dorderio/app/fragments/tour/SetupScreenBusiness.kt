package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The setup step that asks what kind of business the user has. */
class SetupScreenBusiness : SetupChoicePage() {

    override val screen = Screen.SETUP_BUSINESS
    override val choicesRes get() = R.array.setup_business_types
    override val key get() = "company_type"
    override val next get() = Screen.SETUP_EMPLOYEES
}
