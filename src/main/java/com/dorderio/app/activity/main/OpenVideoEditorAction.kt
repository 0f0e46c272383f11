/*
 * Handles a dialog button by clearing the shared dismiss flag and, when ColorHelper.activityOf
 * returns an activity, calling promptInstallApp for App.DORDERIO's package with the text "video
 * editing".
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.promptInstallApp
import com.dorderio.core.base.ColorHelper
import kotlin.jvm.internal.Ref

class OpenVideoEditorAction(
    private val callSuperOnDismiss: Ref.BooleanRef,
    private val activity: DesignEditorActivity
): (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        // The flag is a shared Ref, so whoever created it sees false after this button runs.
        callSuperOnDismiss.element = false
        with(activity) {
            ColorHelper.activityOf(activity)?.let {
                promptInstallApp(it, App.DORDERIO.getPackageName(), "video editing")
            }
        }
    }
}
