package com.dorderio.app.utilities

import android.app.Activity

/** Opens this app's own page in the store (see [installApp]). */
fun Activity.openStore() = installApp(packageName)

/** Sends the user to the store page of the app [packageName], which he needs for [feature]. */
fun promptInstallApp(activity: Activity, packageName: String, feature: String) = activity.installAppForFeature(packageName, feature)
