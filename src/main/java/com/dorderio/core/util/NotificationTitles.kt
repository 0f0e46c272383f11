/*
 * Sets a notification builder's title and returns the builder for chaining.
 */
package com.dorderio.core.util

import androidx.core.app.NotificationCompat

fun NotificationCompat.Builder.setNotificationTitle(title: CharSequence?): NotificationCompat.Builder = setContentTitle(title)
