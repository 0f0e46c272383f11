package com.dorderio.core.util

import android.app.Activity
import androidx.fragment.app.Fragment

/** True when all [permissions] are granted; otherwise asks for them under [requestCode] and is false. */
fun Fragment.ensurePermissions(permissions: Array<String>, requestCode: Int): Boolean =
    checkOrRequestPermissions(requestCode, *permissions)

fun ensurePermissions(activity: Activity, permissions: Array<String>, requestCode: Int): Boolean =
    activity.checkOrRequestPermissions(requestCode, *permissions)

fun Fragment.checkPermissions(requestCode: Int, vararg permissions: String): Boolean =
    checkOrRequestPermissions(requestCode, *permissions)

@JvmName("checkPermissionsWithCode")
fun Fragment.checkPermissions(vararg permissions: String, requestCode: Int): Boolean =
    checkOrRequestPermissions(requestCode, *permissions)

fun hasOrRequestPermissions(fragment: Fragment, requestCode: Int, vararg permissions: String): Boolean =
    fragment.checkOrRequestPermissions(requestCode, *permissions)

/** A permission result that grants nothing or denies any of the group; an empty one means the request was cancelled. */
fun isPermissionGroupDenied(grantResults: IntArray): Boolean = grantResults.isEmpty() || grantResults.anyDenied()
