package com.dorderio.core.util

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** Flags of a pending intent that updates an earlier one and can't be changed by its receiver. */
fun pendingIntentFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

/** Starts the service of [intent]; a start that the system refuses is logged and gives null. */
fun Context.startServiceCompat(intent: Intent): ComponentName? =
    try {
        startService(intent)
    } catch (e: IllegalStateException) {
        L.log(Log.ERROR, e)
        null
    } catch (e: SecurityException) {
        L.log(Log.ERROR, e)
        null
    }

@JvmName("startServiceCompatIn")
fun startServiceCompat(context: Context, intent: Intent): ComponentName? = context.startServiceCompat(intent)

fun Context.launchService(intent: Intent): ComponentName? = startServiceCompat(intent)

@JvmName("launchServiceIn")
fun launchService(context: Context, intent: Intent): ComponentName? = context.startServiceCompat(intent)

/** Starts the service [T] with [params] as extras and [data] as its data; null when it could not start. */
inline fun <reified T : Any> Fragment.startService(vararg params: Pair<String, Any?>, data: Uri? = null): ComponentName? {
    val context = activity ?: return null
    return context.startServiceCompat(context.intentFor<T>(*params).setData(data))
}

/** Starts the activity [T] with [params] as extras. */
inline fun <reified T : Any> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    activity?.let { startActivity(it.intentFor<T>(*params)) }
}

/** Starts the service [T] with [params] as extras and [data] as its data; null when it could not start. */
inline fun <reified T : Any> Context.startService(vararg params: Pair<String, Any?>, data: Uri? = null): ComponentName? =
    startServiceCompat(intentFor<T>(*params).setData(data))

/** Starts the activity [T] with [params] as extras. */
inline fun <reified T : Any> Context.startActivity(vararg params: Pair<String, Any?>) = startActivity(intentFor<T>(*params))

inline fun <reified T : Any> Context.newIntent(vararg params: Pair<String, Any?>): Intent = intentFor<T>(*params)

fun Context.newIntent(cls: Class<*>, vararg params: Pair<String, Any?>): Intent = intentFor(cls, *params)

/**
 * Opens [url] in the app that shows it; when none can, the string [errorRes] is shown in a toast,
 * if given, and null is returned.
 */
fun Context.openUrl(url: String?, @StringRes errorRes: Int? = null): Intent? {
    val intent = url?.let {
        Intent(Intent.ACTION_VIEW, Uri.parse(it.trim())).apply {
            if (this@openUrl !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    return try {
        if (intent == null) throw ActivityNotFoundException("No URL given")
        startActivity(intent)
        intent
    } catch (e: ActivityNotFoundException) {
        L.log(Log.WARN, e)
        errorRes?.let { iToastRes(this, it) }
        null
    }
}

@JvmName("openUrlIn")
fun openUrl(context: Context, url: String?): Intent? = context.openUrl(url)

/** True when there is no context, or no network to reach. */
fun noConnection(context: Context?): Boolean = context == null || !isOnline(context)

/** Starts the component of [intent]: a service when it names one of the program's services, else an activity. */
fun Context.launchIntent(intent: Intent) {
    if (packageManager.resolveService(intent, 0) != null) {
        startServiceCompat(intent)
    } else {
        if (this !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}

fun Context.openIntent(intent: Intent) = launchIntent(intent)

/** Starts the activity [T] with [params] as extras, for the result [requestCode]. */
inline fun <reified T : Any> android.app.Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(intentFor<T>(*params), requestCode)
