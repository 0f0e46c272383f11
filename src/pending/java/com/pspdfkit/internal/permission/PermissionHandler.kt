package com.pspdfkit.internal.permission

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentManager
import com.pspdfkit.R

/**
 * This interface defines how to deal with actions
 * that require certain permissions. A [PermissionHandler] provides
 * means to request permissions and also checking
 * if permissions are granted.
 */
internal interface PermissionHandler {

    companion object Factory {

        /**
         * Returns a permission handler for local storage access.
         */
        fun storagePermissionHandler(): PermissionHandler {
            // From Android 10 on, WRITE_EXTERNAL_STORAGE is not requested, since scoped storage no
            // longer grants write access through it.
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                )
            } else {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                )
            }

            // The rationale text explains why the permission is needed after the user has already
            // denied it.
            return PermissionRequestHandler(
                permissions = permissions,
                rationaleStringRes = R.string.pspdf__permission_rationale_local_access_denied_permanently,
            )
        }

        /**
         * Returns a permission handler for the audio related actions.
         */
        fun audioPermissionHandler(): PermissionHandler = PermissionRequestHandler(
            permissions = arrayOf(Manifest.permission.RECORD_AUDIO),
            rationaleStringRes = R.string.pspdf__permission_rationale_record_audio_denied_permanently,
        )
    }

    /**
     * Requests the permissions if they are not all granted yet and reports the result to [callback].
     */
    fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (Boolean) -> Unit,
    )

    /**
     * Checks if this permission is granted.
     */
    fun isGranted(permission: String): Boolean
}
