package com.dorderio.app.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** Opens the store page of the app [packageName], in the store app if there is one, else in the browser. */
fun Activity.installApp(packageName: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            Analytics.log("No app opens the store page of $packageName")
        }
    }
}

/** Opens the store page of the app [packageName], which the user needs for [feature], and records why. */
fun Activity.installAppForFeature(packageName: String, feature: String) {
    Analytics.track("Install app for feature", mapOf("package" to packageName, "feature" to feature))
    installApp(packageName)
}
