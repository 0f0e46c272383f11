package com.dorderio.app.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Brings the app to the front from a notification: starts the app's launcher with this screen's
 * extras ("ACTIVITIES_ABOUT_TO_CLOSE", "OPEN_NOTIFICATIONS_SCREEN", ...) and closes.
 */
class AppReopenActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launch = packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(packageName)
        intent.extras?.let { launch.putExtras(it) }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(launch)
        finish()
    }
}
