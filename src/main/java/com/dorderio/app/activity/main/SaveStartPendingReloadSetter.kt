/*
 * Sets the activity's pending reload flag, which PageNotSavedAlertListener and
 * PageSavedPendingActionListener later clear.
 */
package com.dorderio.app.activity.main

internal class SaveStartPendingReloadSetter(val activity: DesignEditorActivity) : Function3<String, Int, String?, Unit> {
    override fun invoke(someString: String, someInt: Int, p3: String?) {
        activity.pendingReload = true
    }
}
