package com.dorderio.app.utilities

import com.dorderio.core.base.appContext
import com.solrelix.dorderio.R
import java.util.Locale

/** The app's name as the user sees it. */
fun appName(): String = appContext.getString(R.string.app_name)

/** The user agent of the app's own HTTP calls: "<app>/<version> " and the system's HTTP agent. */
val appUserAgent: String
    get() {
        val version = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: "0"
        return "${appName().replace(" ", "")}/$version ${System.getProperty("http.agent") ?: "Android"}"
    }

/** The language the app runs in (the program's resource locale). */
val appLocale: Locale get() = com.dorderio.core.base.appLocale
