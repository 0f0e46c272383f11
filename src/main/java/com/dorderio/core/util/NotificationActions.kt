package com.dorderio.core.util

import android.app.PendingIntent
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.dorderio.core.base.appContext

/** Adds a button [title] with [icon] to the notification, which fires [intent]. */
fun NotificationCompat.Builder.addActionButton(@DrawableRes icon: Int, @StringRes title: Int, intent: PendingIntent): NotificationCompat.Builder =
    addAction(icon, appContext.getString(title), intent)
