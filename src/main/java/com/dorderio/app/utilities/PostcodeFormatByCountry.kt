package com.dorderio.app.utilities

import java.util.Locale

object Constants {

    // Postcode patterns keyed by ISO country code
    val POSTCODE_FORMAT_BY_COUNTRY: Map<String, Regex> by lazy {
        // Accepts 12345, 12345-6789 or 123456789; the key is "US".
        mapOf(Locale.US.country to Regex("[0-9]{5}-?([0-9]{4})?"))
    }

    /** The price of a year of premium by card, in US dollars, where the back-end names none. */
    const val DEFAULT_ANNUAL_PREMIUM_PRICE = 49.95

    /** The app's name as the user sees it. */
    fun appName(): String = com.dorderio.app.utilities.appName()
}
