package com.dorderio.app.utilities

import com.dorderio.app.ApiUrls
import java.util.concurrent.TimeUnit

// Values the app reads from Constants besides its postcode formats.

/** Template lists are loaded again once older than this (ms). */
val Constants.templatesCacheAge: Long get() = TimeUnit.HOURS.toMillis(12)

/** Remote config is fetched again once older than this (ms). */
val Constants.remoteConfigFetchInterval: Long get() = TimeUnit.HOURS.toMillis(12)

/** The build flavour the app was made as ("dorderio", ...). */
val Constants.flavor: String get() = flavorName

/** The back-end servers that take the user's token as Bearer; each ends in "/". */
val Constants.apiUrl: String get() = ApiUrls.baseUrl

val Constants.authUrl: String get() = ApiUrls.baseUrl

val Constants.backendUrl: String get() = ApiUrls.alternativeBaseUrl

val Constants.serviceUrl: String get() = ApiUrls.secondaryBaseUrl

/** The server of the team memberships ("team/memberships/..."). */
val Constants.teamApiUrl: String get() = ApiUrls.baseUrl

/** The second API server, whose answers the editor's page may take from the caches too. */
val Constants.secondaryApiUrl: String get() = ApiUrls.secondaryBaseUrl

/** A production build: certificate errors of the editor's page are not let through. */
val Constants.isProduction: Boolean get() = true

/**
 * The brand server, whose company paths start with "api/" ("api/brand/companies/<company>/templates/<id>"):
 * the "api_we_brand_url" setting, else the main API's server.
 */
fun Constants.weBrandUrl(): String = defaultPrefs.getString("api_we_brand_url", null)?.takeIf { it.isNotBlank() } ?: ApiUrls.baseUrl
