package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The first page of the brand kit's setup: what a brand kit is. */
class BrandKitWelcome : InfoTourPage() {

    override val screen = Screen.BRAND_KIT_WELCOME
    override val titleRes get() = R.string.tour_brand_kit_welcome_title
    override val textRes get() = R.string.tour_brand_kit_welcome_text
}
