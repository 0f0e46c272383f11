package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.core.base.appContext

/** The keys under which sign-in keeps the signed-in user's id and credentials in the app's default prefs. */
internal const val KEY_USER_ID = "user_id"
internal const val KEY_USER_TOKEN = "user_token"
internal const val KEY_USER_HASH = "user_hash"

private fun namedPrefs(name: String): SharedPreferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE)

/** The signed-in user's id; empty when no one is signed in. */
val userId: String get() = defaultPrefs.getString(KEY_USER_ID, null).orEmpty()

fun userId(): String = userId

/** The signed-in user's token and hash, which the requests to the backend carry; empty when signed out. */
val userToken: String get() = defaultPrefs.getString(KEY_USER_TOKEN, null).orEmpty()

val userHash: String get() = defaultPrefs.getString(KEY_USER_HASH, null).orEmpty()

/** The name of the prefs that belong to the signed-in user alone. */
val userPrefsName: String get() = "userPrefs_$userId"

fun userPrefsName(): String = userPrefsName

/** The signed-in user's own prefs: each user who signs in on this device has a set of his own. */
val userPrefs: SharedPreferences get() = namedPrefs(userPrefsName)

fun userPrefs(): SharedPreferences = userPrefs

val userPreferences: SharedPreferences get() = userPrefs

val prefs: SharedPreferences get() = userPrefs

/** The prefs of the app's use on this device, whoever is signed in. */
val usagePrefs: SharedPreferences get() = namedPrefs("usagePrefs")

fun usagePrefs(): SharedPreferences = usagePrefs
