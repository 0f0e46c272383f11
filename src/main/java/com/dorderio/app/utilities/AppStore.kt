package com.dorderio.app.utilities

import android.app.Activity

/** Opens this app's own page in the store (see [installApp]). */
fun Activity.openStore() = installApp(packageName)

/** Sends the user to the store page of the app [packageName], which he needs for [feature]. */
fun promptInstallApp(activity: Activity, packageName: String, feature: String) = activity.installAppForFeature(packageName, feature)

/**
 * Asks the store to show its in-app review card. No store's review service is had here (a
 * stand-in, like billing): the request is only logged, and the store page that callers open next
 * is where the user rates the app.
 */
fun androidx.fragment.app.Fragment.requestReview() = Logger.log("In-app review requested by ${javaClass.simpleName}")
