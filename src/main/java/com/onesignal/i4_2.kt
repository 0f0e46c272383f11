package com.onesignal

/**
 * The PDF screens' call, before a background job starts, to ask through the push service for the
 * permission to post notifications, so that the user hears when the job ends.
 */
object i4_2 {
    @JvmStatic
    fun d() = OneSignal.promptForPushNotifications()
}
