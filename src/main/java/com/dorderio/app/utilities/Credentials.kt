package com.dorderio.app.utilities

/** The key under which sign-in keeps the signed-in user's API token in the app's default prefs. */
internal const val KEY_AUTH_TOKEN = "auth_token"

/** The token that requests to the app's own APIs carry as "Bearer"; null when sign-in gave none. */
val authToken: String? get() = defaultPrefs.getString(KEY_AUTH_TOKEN, null)?.takeIf { it.isNotEmpty() }

/** True when requests have no credentials to carry: no API token, and no user token and hash. */
fun hasNoCredentials(): Boolean = authToken == null && (userToken.isEmpty() || userHash.isEmpty())
