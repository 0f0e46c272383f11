/*
 * Shows a plain alert dialog whose message is the native license data, attached to whatever
 * activity the holder currently returns.
 */
package com.pspdfkit.internal.ui.dialog

import android.app.AlertDialog
import com.pspdfkit.R
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.utilities.ActivityHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PSPDFKitInfoDialog {

    /** Shows the license information dialog; returns false when there is no current activity. */
    @JvmStatic
    fun showPSPDFInfoDialog(): Boolean {
        val currentActivity = ActivityHolder.getActivity() ?: return false

        // The dialog is built and shown on the main dispatcher, so true means it was scheduled,
        // not that it is already visible.
        CoroutineScope(Dispatchers.Main).launch {
            val builder = AlertDialog.Builder(currentActivity)
            builder.setTitle("PSPDFKit for Android 2024.9.1")
                .setMessage(NativeLicense.rawJsonString())
                .setPositiveButton(currentActivity.getText(R.string.pspdf__ok), null)
            builder.create().show()
        }

        return true
    }
}
