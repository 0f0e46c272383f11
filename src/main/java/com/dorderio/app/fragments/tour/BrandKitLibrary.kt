package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The brand kit setup's last step: the library of logos, colours and images; its button opens the brand kit. */
class BrandKitLibrary : InfoTourPage() {

    override val screen = Screen.BRAND_KIT_LIBRARY
    override val titleRes get() = R.string.tour_brand_kit_library_title
    override val textRes get() = R.string.tour_brand_kit_library_text
    override val target get() = Screen.BRAND_KIT
}
