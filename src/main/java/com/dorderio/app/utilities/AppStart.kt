package com.dorderio.app.utilities

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.webkit.CookieManager
import android.webkit.WebView
import com.dorderio.app.ApiUrls
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.ConnectivityChangeReceiver
import com.dorderio.core.base.appContext
import com.dorderio.core.util.ensureNotificationChannel
import com.dorderio.core.util.localeCode
import com.solrelix.dorderio.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// What the app does once at start, before its first screen.

/** The directory of the app's own data files. */
val appDataDir: File get() = File(appContext.filesDir, "app_data")

/** The file the push log is written to (rotated by its handler). */
val logFilePath: String get() = File(appDataDir, "push.log").absolutePath

/** The ids of the crash reports sent so far, kept so that support can find them. */
var sentryEventIds: MutableSet<String>
    get() = defaultPrefs.getStringSet("prefsKeySentryEventIds", null)?.toMutableSet() ?: mutableSetOf()
    set(value) = defaultPrefs.edit().putStringSet("prefsKeySentryEventIds", value.toSet()).apply()

/** The stored configuration is missing or older than its fetch interval. */
val shouldRefreshConfig: Boolean
    get() = ConfigRepository.stored() == null ||
        System.currentTimeMillis() - defaultPrefs.getLong("prefsKeyAppConfigFetchedAt", 0L) > 15 * 60 * 1000L

/**
 * Keeps the application context for the app's helpers, starts Firebase (as its start-up provider
 * would, which a host that starts no providers leaves undone) and makes the app's notification
 * channel.
 */
fun prepareApp(context: Context) {
    appContext = context.applicationContext ?: context
    com.google.firebase.FirebaseApp.initializeApp(appContext)
    ensureNotificationChannel(context, "default", context.getString(R.string.app_name))
}

/** Makes the directories the app writes its data and logs to. */
fun initEnvironment(context: Context) {
    appDataDir.mkdirs()
}

/** Moves data kept by older versions of the app to where this version reads it. */
fun migrateLegacyData(context: Context) {
    val legacyLog = File(context.filesDir, "push.log")
    if (legacyLog.exists()) legacyLog.renameTo(File(logFilePath))
}

/** Registers the receivers the app listens with while it runs: connectivity changes. */
@Suppress("DEPRECATION")
fun registerAppReceivers(context: Context) {
    context.applicationContext.registerReceiver(ConnectivityChangeReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
}

/**
 * Puts the user's cookies (the same as the app's API calls send) on the back-end's address for the
 * web views when [signedIn], or removes them; [flush] writes them to storage at once.
 */
fun syncCookies(context: Context, signedIn: Boolean, flush: Boolean) {
    val cookies = CookieManager.getInstance()
    val url = ApiUrls.baseUrl
    if (signedIn) {
        cookies.setCookie(url, "user_token=$userToken")
        cookies.setCookie(url, "user_hash=$userHash")
        cookies.setCookie(url, "locale=${appLocale.localeCode}")
        cookies.setCookie(url, "mobile=android")
    } else {
        cookies.removeAllCookies(null)
    }
    if (flush) cookies.flush()
}

/** Lets the web views take the back-end's cookies and writes them to storage. */
fun applyWebCookies(context: Context) {
    val cookies = CookieManager.getInstance()
    cookies.setAcceptCookie(true)
    cookies.flush()
}

/** Loads the WebView engine once on the main thread, so it takes the app's night mode before any web page shows. */
suspend fun prepareWebView(context: Context) = withContext(Dispatchers.Main) {
    WebView(context.applicationContext).destroy()
}
