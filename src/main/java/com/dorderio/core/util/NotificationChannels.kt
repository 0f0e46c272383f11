package com.dorderio.core.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Creates the notification channel [id] named [name] unless it exists. Before Android 8 there are
 * no channels and this is true; after, true once the channel stands.
 */
fun ensureNotificationChannel(context: Context, id: String, name: String): Boolean {
    if (Build.VERSION.SDK_INT < 26) return true
    val manager = context.getSystemService(NotificationManager::class.java) ?: return false
    if (manager.getNotificationChannel(id) == null)
        manager.createNotificationChannel(NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT))
    return manager.getNotificationChannel(id) != null
}

fun Context.createNotificationChannel(id: String, name: String) = ensureNotificationChannel(this, id, name)

/** The system's notification manager. */
val Context.notificationManager: NotificationManager get() = getSystemService(NotificationManager::class.java)
