/*
 * Checks runtime permissions and, when any is missing, asks the system for them from an activity
 * or a fragment. Every check comes down to one grant-result test. The boolean that is returned
 * tells the caller whether it can go ahead now or must wait for the permission result.
 */
package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.dorderio.core.util.DefaultCallback
import com.dorderio.core.util.Logger

/**
 * Returns true only when every permission is already held. Otherwise it requests the whole list at
 * once and returns false, so the caller continues from the permission result that carries the same
 * requestCode. A fragment with no activity counts as denied but sends no request.
 */
fun Fragment.checkOrRequestPermissions(requestCode: Int, vararg permissions: String): Boolean {
    val denied = permissions.any { isPermissionDenied(it) }

    if (denied && activity != null) {
        val request = {
            Logger.debug("Requesting permissions from ${DefaultCallback.describe(this)} using request code $requestCode: ${permissions.joinToString()}")
            requestPermissions(arrayOf(*permissions), requestCode)
        }

        if (activity != null) {
            activity?.runOnUi(request)
        } else {
            request()
        }
    }

    return !denied
}

/**
 * Works like the fragment version. The request holds every listed permission, including ones
 * already granted.
 */
fun Activity.checkOrRequestPermissions(requestCode: Int, vararg permissions: String): Boolean {
    val denied = permissions.any { isPermissionDenied(it) }

    if (denied) {
        requestPermissions(requestCode, *permissions)
    }

    return !denied
}

/**
 * An empty array counts as not denied.
 */
fun IntArray.anyDenied(): Boolean = any { it != PackageManager.PERMISSION_GRANTED }

/**
 * Java callers see this as anyDeniedIn. Without the rename it would clash with the extension
 * above, which compiles to the same static signature.
 */
@JvmName("anyDeniedIn")
fun anyDenied(grantResults: IntArray): Boolean = grantResults.anyDenied()

/**
 * Below API 23 this is always false, because permissions there are granted at install time.
 */
fun Context.isPermissionDenied(permission: String): Boolean =
        Build.VERSION.SDK_INT >= 23 && intArrayOf(checkSelfPermission(permission)).anyDenied()

/** Treats a fragment that is not attached to an activity as lacking the permission. */
fun Fragment.isPermissionDenied(permission: String): Boolean =
        activity?.isPermissionDenied(permission) ?: true

fun Activity.requestPermissions(requestCode: Int, vararg permissions: String) {
    runOnUi {
        Logger.debug("Requesting permissions from ${javaClass.simpleName} using request code $requestCode: ${permissions.joinToString()}")
        ActivityCompat.requestPermissions(this, arrayOf(*permissions), requestCode)
    }
}
