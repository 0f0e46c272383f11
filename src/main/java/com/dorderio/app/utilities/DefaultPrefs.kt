package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.core.base.appContext

/** The app's default prefs (the file that PreferenceManager's defaults use), whoever is signed in. */
val defaultPrefs: SharedPreferences
    get() = appContext.getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)

fun defaultPrefs(): SharedPreferences = defaultPrefs
