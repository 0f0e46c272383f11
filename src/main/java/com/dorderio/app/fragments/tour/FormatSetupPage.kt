package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The setup step that asks which kind of design the user makes most. */
class FormatSetupPage : SetupChoicePage() {

    override val screen = Screen.FORMAT_SETUP_PAGE
    override val choicesRes get() = R.array.setup_formats
    override val key get() = "preferred_format"
    override val next get() = Screen.SETUP_PROJECTS
}
