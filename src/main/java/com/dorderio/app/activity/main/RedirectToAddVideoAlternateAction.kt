/*
 * Clears the shared dismiss flag and redirects to the add-video path, with the same steps, app
 * choice and target as RedirectToAddVideoAction.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.redirectTo
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.util.pathName
import kotlin.jvm.internal.Ref

class RedirectToAddVideoAlternateAction(
    private val callSuperOnDismiss: Ref.BooleanRef,
    private val activity: DesignEditorActivity
): (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        // Written through the shared Ref, so anyone holding the same BooleanRef sees false after
        // this button runs.
        callSuperOnDismiss.element = false
        with(activity) {
            ColorHelper.activityOf(activity)?.let {
                // Runs only when ColorHelper.activityOf returns an activity; App.DORDERIO_PRO wins
                // when installed, otherwise App.DORDERIO, and the path gets "?type=ADD".
                redirectTo(it, if (App.DORDERIO_PRO.isInstalled(activity)) App.DORDERIO_PRO else App.DORDERIO, "${pathName(RedirectTarget.ADD_VIDEO)}?type=ADD")
            }
        }
    }
}
