package com.dorderio.core.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Makes [locale] the one that numbers, dates and currencies are formatted in. */
fun setFormattingLocale(locale: Locale) {
    Locale.setDefault(Locale.Category.FORMAT, locale)
}

/** The configuration this context's resources currently run under. */
fun Context.currentConfiguration(): Configuration = resources.configuration

/** The BCP 47 tag of [locale] ("en-US"), as the back-end's "locale" cookie takes it. */
fun localeTag(locale: Locale): String = locale.toLanguageTag()
