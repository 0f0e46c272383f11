/*
 * Dialog button handler that clears the shared dismiss flag and then redirects to the add-video
 * path in one of two apps.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.redirectTo
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.util.pathName
import kotlin.jvm.internal.Ref

class RedirectToAddVideoAction(
    private val callSuperOnDismiss: Ref.BooleanRef,
    private val activity: DesignEditorActivity
): (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        // Cleared through the shared Ref before redirecting, so the Ref's creator sees false.
        callSuperOnDismiss.element = false
        with(activity) {
            // When ColorHelper.activityOf returns null, clearing the flag is the only effect.
            ColorHelper.activityOf(activity)?.let {
                // App.DORDERIO_PRO is chosen when installed and App.DORDERIO otherwise; the target
                // is the ADD_VIDEO path name followed by "?type=ADD".
                redirectTo(it, if (App.DORDERIO_PRO.isInstalled(activity)) App.DORDERIO_PRO else App.DORDERIO, "${pathName(RedirectTarget.ADD_VIDEO)}?type=ADD")
            }
        }
    }
}
