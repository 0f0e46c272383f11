package com.dorderio.app.utilities

import androidx.core.app.NotificationManagerCompat
import com.dorderio.core.base.appContext
import org.json.JSONObject

/** The manager that shows and cancels the app's notifications. */
@JvmName("lazyValue")
fun notificationManagerValue(): NotificationManagerCompat = NotificationManagerCompat.from(appContext)

/** [notificationManagerValue], asked anew each time: the application (and its manager) can change, as under tests. */
@Suppress("UNCHECKED_CAST")
val notificationManager: NotificationManagerCompat get() = (PushToolsLazyValueFunction() as () -> NotificationManagerCompat)()

/** What the push's [data] carries, as the log shows it: each of its fields as "key=value". */
@Suppress("UNCHECKED_CAST")
fun withNotification(data: JSONObject?): String {
    if (data == null) return "none"
    val fields = data.keys().asSequence().associateWith { data.opt(it) }
    return fields.entries.joinToString(", ", "{", "}", transform = PushNotificationEntryFunction() as (Map.Entry<String, Any?>) -> CharSequence)
}
