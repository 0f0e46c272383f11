/*
 * Lists the program's dialogs. create() maps each constant to its DialogScreenFragment class and
 * builds a new instance on every call, so callers never share a fragment between showings.
 */
package com.dorderio.app

import com.dorderio.app.fragments.FilePicker
import com.dorderio.app.fragments.tour.SetupEmailValidation
import com.dorderio.app.fragments.tour.SetupLead
import com.dorderio.app.fragments.tour.SetupPlaceholdersCompany
import com.dorderio.app.fragments.tour.SetupPlaceholdersContact
import com.dorderio.app.utilities.Referral
import com.dorderio.app.widget.AddFormat
import com.dorderio.app.widget.CreatePicker
import com.dorderio.app.widget.ProjectOptions
import com.dorderio.app.widget.UnitFilterPicker
import com.dorderio.app.widget.VideoOptions
import com.dorderio.app.widget.VideoPartOptions
import com.dorderio.app.widget.WhatsNewInRelease
import com.dorderio.core.fragment.DialogScreenFragment

/**
 * Each constant names one of the program's dialogs, which create() turns into a new fragment on
 * every call; the dialog's name is the constant's.
 */
enum class DialogScreen {
    PROJECT_OPTIONS,
    SETUP_LEAD,
    SETUP_PLACEHOLDERS_COMPANY,
    SETUP_PLACEHOLDERS_CONTACT,
    SETUP_EMAIL_VALIDATION,
    UNIT_FILTER_PICKER,
    FILE_PICKER,
    VIDEO_PART_OPTIONS,
    CREATE_PICKER,
    ADD_FORMAT,
    VIDEO_OPTIONS,
    REFERRAL,
    CARD_PAYMENT,
    WHATS_NEW_IN_RELEASE,
    SETUP_PLACEHOLDERS_COLORS,
    PAYMENT_METHODS,
    SHARE_CARD,
    SHARE_YOUR_LOVE,
    SETUP_PLACEHOLDERS_FONTS,
    FONT_SOURCES,
    GOOGLE_FONT_PICKER;

    /**
     * The when is an expression with no else over all 21 constants, so a constant added without a
     * branch fails to compile. Each branch constructs the fragment with no arguments; any data the
     * dialog needs has to reach it another way.
     */
    fun create(): DialogScreenFragment = when (this) {
        PROJECT_OPTIONS -> ProjectOptions()
        SETUP_LEAD -> SetupLead()
        SETUP_PLACEHOLDERS_COMPANY -> SetupPlaceholdersCompany()
        SETUP_PLACEHOLDERS_CONTACT -> SetupPlaceholdersContact()
        SETUP_EMAIL_VALIDATION -> SetupEmailValidation()
        UNIT_FILTER_PICKER -> UnitFilterPicker()
        FILE_PICKER -> FilePicker()
        VIDEO_PART_OPTIONS -> VideoPartOptions()
        CREATE_PICKER -> CreatePicker()
        ADD_FORMAT -> AddFormat()
        VIDEO_OPTIONS -> VideoOptions()
        REFERRAL -> Referral()
        // The later branches name their classes with fully qualified names instead of imports;
        // either form gives the same class.
        CARD_PAYMENT -> com.dorderio.app.fragments.tour.CardPayment()

        WHATS_NEW_IN_RELEASE -> WhatsNewInRelease()
        SETUP_PLACEHOLDERS_COLORS -> com.dorderio.app.fragments.tour.SetupPlaceholdersColors()
        PAYMENT_METHODS -> com.dorderio.app.widget.PaymentMethodPicker()
        SHARE_CARD -> com.dorderio.app.fragments.businesscard.dialog.ShareCard()
        SHARE_YOUR_LOVE -> com.dorderio.app.utilities.ShareYourLove()
        SETUP_PLACEHOLDERS_FONTS -> com.dorderio.app.fragments.tour.SetupPlaceholdersFonts()
        FONT_SOURCES -> com.dorderio.app.widget.FontSources()
        GOOGLE_FONT_PICKER -> com.dorderio.app.widget.GoogleFontPicker()
    }
}
