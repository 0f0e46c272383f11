package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Cache

/**
 * Signs the user out on this device: the id and credentials that sign-in kept are dropped, so no
 * request carries them any more, and so is what was loaded of his account. His own prefs stay for
 * his next sign-in.
 */
fun signOut(context: Context) {
    Analytics.log("Signing out user $userId from ${context.javaClass.simpleName}")
    defaultPrefs.edit()
        .remove(KEY_USER_ID)
        .remove(KEY_USER_TOKEN)
        .remove(KEY_USER_HASH)
        .remove(KEY_AUTH_TOKEN)
        .apply()
    Cache.userDetails = null
    com.dorderio.app.model.CommandEvent("cmdLoggedOut").post()
}

@JvmName("signOutFrom")
fun Context.signOut() = signOut(this)
