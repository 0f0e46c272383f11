/*
 * On dismissal, clears the activity's connectionSnackbar reference and unregisters itself from the
 * snackbar that fired.
 */
package com.dorderio.app.activity.main

import com.google.android.material.snackbar.Snackbar

class SnackbarCallback(val activity: DesignEditorActivity) : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        activity.connectionSnackbar = null
        snackbar?.removeCallback(this)
    }
}
