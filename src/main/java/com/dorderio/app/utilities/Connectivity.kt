package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.dorderio.core.base.appContext
import com.dorderio.core.util.Connectivity
import com.solrelix.dorderio.R

/** True when the device has no network connection; a null [context] asks through the app's. */
fun isOffline(context: Context?): Boolean = !Connectivity.isOnline(context ?: appContext)

/**
 * Checks whether the device is online and passes the answer to [callback] on the main thread.
 * With [toastIfOffline], an offline device also gets a toast that says so.
 */
fun Activity.checkConnection(toastIfOffline: Boolean, callback: (online: Boolean) -> Unit) {
    val online = !isOffline(this)

    runOnUiThread {
        if (!online && toastIfOffline && !isFinishing)
            Toast.makeText(this, R.string.please_check_your_internet_connection_and_try_again, Toast.LENGTH_LONG).show()
        callback(online)
    }
}
