package com.dorderio.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import androidx.fragment.app.Fragment

/** What the device's network is and how well it serves. */
object Connectivity {
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getActiveNetworkInfo(context: Context): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isConnected(context: Context): Boolean = getActiveNetworkInfo(context)?.isConnected == true

    @JvmStatic
    fun isOnline(context: Context): Boolean = isConnected(context)

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isWifi(context: Context): Boolean =
        getActiveNetworkInfo(context)?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    /** True on a mobile network of the slow 2G kinds, EDGE or GPRS. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isEdgeOrGprs(context: Context): Boolean =
        getActiveNetworkInfo(context)?.let {
            it.isConnected && it.type == ConnectivityManager.TYPE_MOBILE &&
                (it.subtype == TelephonyManager.NETWORK_TYPE_EDGE || it.subtype == TelephonyManager.NETWORK_TYPE_GPRS)
        } == true

    /** Whether work that holds [networkMutex] is under way. */
    val isBusy: Boolean get() = networkMutex.isLocked
}

/** The device's network ([Connectivity]) as this context sees it. */
fun Context.connectivity(): Connectivity = Connectivity

fun activeNetworkInfo(context: Context): NetworkInfo? = Connectivity.getActiveNetworkInfo(context)

fun activeNetworkCapabilities(context: Context): NetworkCapabilities? {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
    return manager.getNetworkCapabilities(manager.activeNetwork ?: return null)
}

fun isOnline(context: Context): Boolean = Connectivity.isOnline(context)

fun isOnWifi(context: Context): Boolean = Connectivity.isWifi(context)

fun hasSlowConnection(context: Context): Boolean = Connectivity.isEdgeOrGprs(context)

/**
 * The network for logs: its type and subtype, "(online)" when connected, and "(SLOW!)" on EDGE
 * or GPRS; "none" without a network.
 */
@Suppress("DEPRECATION")
fun connectionStatus(context: Context): String {
    val info = activeNetworkInfo(context) ?: return "none"
    val name = listOf(info.typeName, info.subtypeName).filter { !it.isNullOrEmpty() }.joinToString(" ")
    return buildString {
        append(name)
        if (info.isConnected) append(" (online)")
        if (hasSlowConnection(context)) append(" (SLOW!)")
    }
}

/** Passes whether the device is online to [callback], on the main thread, while the fragment is attached. */
fun Fragment.checkConnection(callback: (Boolean) -> Unit) {
    val context = context ?: return
    val online = isOnline(context)
    uiThread {
        if (isAdded) callback(online)
    }
}

/** True when [context]'s device is online on a network faster than EDGE or GPRS. */
fun hasFastConnection(context: Context?): Boolean = context != null && isOnline(context) && !hasSlowConnection(context)
