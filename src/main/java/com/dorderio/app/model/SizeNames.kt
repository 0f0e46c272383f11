package com.dorderio.app.model

import com.dorderio.app.utilities.locale
import java.util.Locale

/** Names the countries whose paper sizes a unit filter covers, in the user's language. */
object SizeNames {
    /** The name of the country [countryCode] ("US", "CA", ...) in the app's locale. */
    fun localize(countryCode: String): String = Locale("", countryCode).getDisplayCountry(locale)
}
