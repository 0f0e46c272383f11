package com.dorderio.app.utilities

/** The key under which the user's credit balance is kept in the app's default prefs; creating from a template takes from it. */
private const val KEY_CREDIT = "prefsKeyCredit"

/** The user's credit balance. */
fun availableCredit(): Int = defaultPrefs.getInt(KEY_CREDIT, 0)

fun credits(): Int = availableCredit()
