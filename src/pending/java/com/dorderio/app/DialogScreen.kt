package com.dorderio.app

import com.dorderio.app.fragments.tour.SetupLead
import com.dorderio.app.fragments.tour.SetupPlaceholdersColors
import com.dorderio.app.fragments.tour.SetupPlaceholdersCompany
import com.dorderio.app.fragments.tour.SetupPlaceholdersContact
import com.dorderio.app.fragments.tour.SetupPlaceholdersFonts
import com.dorderio.app.fragments.tour.SetupProjects
import com.dorderio.app.widget.ProjectOptions
import com.dorderio.core.fragment.DialogScreenFragment

/**
 * Each constant names one of the program's dialogs, which create() turns into a new fragment on
 * every call; the dialog's name is the constant's.
 */
enum class DialogScreen {
    PROJECT_OPTIONS,
    SETUP_LEAD,
    SETUP_PROJECTS,
    SETUP_PLACEHOLDERS_COMPANY,
    SETUP_PLACEHOLDERS_CONTACT,
    SETUP_PLACEHOLDERS_COLORS,
    SETUP_PLACEHOLDERS_FONTS;

    fun create(): DialogScreenFragment = when (this) {
        PROJECT_OPTIONS -> ProjectOptions()
        SETUP_LEAD -> SetupLead()
        SETUP_PROJECTS -> SetupProjects()
        SETUP_PLACEHOLDERS_COMPANY -> SetupPlaceholdersCompany()
        SETUP_PLACEHOLDERS_CONTACT -> SetupPlaceholdersContact()
        SETUP_PLACEHOLDERS_COLORS -> SetupPlaceholdersColors()
        SETUP_PLACEHOLDERS_FONTS -> SetupPlaceholdersFonts()
    }
}
