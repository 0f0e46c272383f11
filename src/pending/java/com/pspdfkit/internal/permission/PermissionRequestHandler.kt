package com.pspdfkit.internal.permission

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

/**
 * This is a [PermissionHandler] implementation that
 * will request the specified [permissions] to get all permissions
 * needed for performing the actual action.
 *
 * @property permissions A set of permissions required by this handler.
 * @property rationaleStringRes The string resource ID of the message to display to the user in order to explain why the
 * permission are needed in case of the user had denied the permission before.
 */
internal open class PermissionRequestHandler(
    private val permissions: Array<String>,
    @StringRes private val rationaleStringRes: Int,
) : PermissionHandler {

    override fun isGranted(permission: String): Boolean = permissions.contains(permission)

    @SuppressLint("CommitTransaction")
    override fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (Boolean) -> Unit,
    ) {
        // When everything is already granted, the callback runs synchronously with true, and no
        // dialog fragment is created or attached.
        if (hasAllPermissions(permissionProvider)) {
            callback(true)
            return
        }

        // Reuse an already attached dialog fragment if there is one.
        val fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG) ?: TimestampRequest(permissions)
        val dialogHandler = fragment as TimestampRequest
        dialogHandler.apply {
            // A reused fragment gets the latest callback and rationale, replacing the ones set by
            // an earlier request.
            setCallback(callback)
            setRationaleStringRes(rationaleStringRes)
        }

        // Attaching is deferred to the main looper, so the dialog appears after this method
        // returns.
        Handler(Looper.getMainLooper()).post { attachDialog(dialogHandler, fragmentManager) }
    }

    private fun attachDialog(dialogHandler: TimestampRequest, manager: FragmentManager) {
        if (!dialogHandler.isAdded) {
            // commitNow, rather than commit, makes the fragment added before showDialog runs on
            // the next line.
            manager.beginTransaction().add(dialogHandler, FRAGMENT_TAG).commitNow()
        }

        // Guards against showing a second dialog when a reused fragment is already displaying one.
        if (dialogHandler.isDialogShown().not()) {
            dialogHandler.showDialog()
        }
    }

    private fun hasAllPermissions(permissionProvider: PermissionProvider): Boolean {
        return permissions.all { permissionProvider.isGranted(it) }
    }

    companion object {
        private const val FRAGMENT_TAG = "com.pspdfkit.internal.permission.AndroidPermissionDialogHandler.FRAGMENT_TAG"
    }
}
