/*
 * Requests licenses for the given licenseables through obtainLicenses, suspending until it returns
 * and passing a null item.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Licenseable

suspend fun LicensePayment.obtainLicensesIncludedInUpsell(licenseablesIncludedInUpsellOrPayableWithCredits: List<Licenseable>) {
    obtainLicenses(item = null, licenseableIds = licenseablesIncludedInUpsellOrPayableWithCredits)
}
