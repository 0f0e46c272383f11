package com.dorderio.app.utilities

import android.content.SharedPreferences

/** The app's default prefs, whoever is signed in: the core's, under the name the app's callers import. */
val defaultPrefs: SharedPreferences
    get() = com.dorderio.core.base.defaultPrefs()

fun defaultPrefs(): SharedPreferences = defaultPrefs
