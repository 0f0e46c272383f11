/*
 * Answers permission queries against the application context: grant status comes from
 * ContextCompat's self-check, and manifest declaration comes from scanning the package's requested
 * permissions.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.pspdfkit.utils.getSupportPackageInfo

/**
 * This is a default implementation for [PermissionProvider] based on the
 * standard Android permission handling procedures encapsulated in [ContextCompat].
 */
internal class ContextPermissionProvider(context: Context) : PermissionProvider {

    /**
     * Only the application context is kept, so the provider never holds on to the caller's own
     * context.
     */
    private val appContext: Context = context.applicationContext

    override fun isGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED
    }

    @Suppress("SwallowedException")
    override fun isDeclaredInManifest(requiredPermission: String): Boolean {
        val info: PackageInfo
        try {
            // noinspection deprecation
            info = appContext.packageManager.getSupportPackageInfo(appContext.packageName, PackageManager.GET_PERMISSIONS)
        } catch (e: PackageManager.NameNotFoundException) {
            // If the app's own package is not found, the result is false instead of the exception
            // escaping.
            return false
        }

        // requestedPermissions can be null when nothing is requested; the empty default makes the
        // loop below return false.
        var permissions = emptyArray<String>()
        if (info.requestedPermissions != null) {
            permissions = info.requestedPermissions
        }

        for (permission in permissions) {
            if (permission == requiredPermission) {
                return true
            }
        }
        return false
    }
}
