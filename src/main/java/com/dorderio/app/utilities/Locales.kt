package com.dorderio.app.utilities

import com.dorderio.core.base.appLocale
import java.util.Locale

/** The locale that the user runs the app in. */
val locale: Locale get() = appLocale

fun userLocale(): Locale = appLocale
