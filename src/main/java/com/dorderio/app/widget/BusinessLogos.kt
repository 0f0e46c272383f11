package com.dorderio.app.widget

import android.content.Intent
import com.dorderio.app.Screen
import com.dorderio.app.fragments.GridScreen
import com.dorderio.app.fragments.finishWithResult
import com.dorderio.app.model.Company
import com.dorderio.app.utilities.storedCompanies

/** The logos of the businesses the user belongs to; a tap hands the business's id back as "argCompanyId". */
class BusinessLogos : GridScreen<Company>() {

    override val screen = Screen.BUSINESS_LOGOS

    override fun defaultItems() = storedCompanies().filter { it.isBusiness }

    override fun thumbOf(item: Company) = item.branding?.get("logo") as? String

    override fun titleOf(item: Company) = item.name

    override fun select(item: Company) = finishWithResult(Intent().putExtra("argCompanyId", item.id))
}
