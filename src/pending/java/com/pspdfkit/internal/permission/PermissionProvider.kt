package com.pspdfkit.internal.permission

import android.content.Context

/**
 * An abstraction interface for library and support library
 * implementations of the Permission utilities.
 */
internal interface PermissionProvider {

    /**
     * Check whether the required permission has been granted. If required permission is not listed
     * in the configuration file of the app, it will always be denied.
     *
     * @param permission A permission defined in [android.Manifest] that needs to be checked.
     * @return True if permission is granted and false if it is denied.
     */
    fun isGranted(permission: String): Boolean

    /**
     * Check if the specified [requiredPermission] is part of the actively installed
     * packages AndroidManifest.xml file.
     */
    fun isDeclaredInManifest(requiredPermission: String): Boolean

    companion object {
        /**
         * Lets Java callers write PermissionProvider.create(context) instead of going through
         * Companion.
         */
        @JvmStatic
        fun create(context: Context): PermissionProvider {
            // Each call builds a new provider; no instance is cached or shared.
            return ContextPermissionProvider(context)
        }
    }
}
