package com.dorderio.app.fragments

import com.dorderio.app.ApiUrls
import com.dorderio.app.utilities.appendPath
import com.dorderio.app.utilities.companyId
import com.dorderio.app.Screen

/** The company's QuickBooks connection, a web page of the back-end for the current company. */
class QuickBooks : WebScreen() {

    override val screen = Screen.QUICK_BOOKS

    override val url: String get() = ApiUrls.baseUrl.appendPath("brand/companies/${companyId()}/quickbooks")
}
