package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The setup step that asks how many people work in the user's business. */
class SetupScreenEmployees : SetupChoicePage() {

    override val screen = Screen.SETUP_EMPLOYEES
    override val choicesRes get() = R.array.setup_employee_counts
    override val key get() = "company_size"
    override val next get() = Screen.SETUP_PROJECTS
}
