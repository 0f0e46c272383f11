package com.dorderio.app.fragments.tour

import com.dorderio.app.Screen
import com.solrelix.dorderio.R

/** The brand kit setup step that asks the company's category. */
class BrandKitCompanyCategory : SetupChoicePage() {

    override val screen = Screen.BRAND_KIT_CATEGORY
    override val choicesRes get() = R.array.setup_company_categories
    override val key get() = "company_category"
    override val next get() = Screen.BRAND_KIT_DETAILS
}
