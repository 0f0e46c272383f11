package com.dorderio.app.utilities

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat

private const val REQUEST_CODE_NOTIFICATIONS = 7301

/**
 * Passes to [callback] whether the app may post notifications now. When it may not and [ask] is
 * set, the user is asked for the permission (Android 13 and later); the answer comes later, so
 * callers check again.
 */
fun checkNotificationPermission(ask: Boolean, activity: Activity, callback: (granted: Boolean) -> Unit) {
    val granted = NotificationManagerCompat.from(activity).areNotificationsEnabled()

    if (!granted && ask && Build.VERSION.SDK_INT >= 33)
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE_NOTIFICATIONS)

    callback(granted)
}
