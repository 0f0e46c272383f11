package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.base.ColorUtils
import com.dorderio.core.base.DelayedAction
import com.dorderio.core.util.Toaster

/**
 * Called when a page has been saved; runs the pending action on save once the project is available.
 */
internal class PageSavedPendingActionListener(val activity: DesignEditorActivity) : Function3<String, Int, String?, Unit> {
    override fun invoke(someString: String, someInt: Int, p3: String?) {
        activity.backEnabled = true
        activity.pendingReload = false
        activity.lastTimestamp = System.currentTimeMillis()

        // Back stays enabled for 3 seconds after each save, then is turned off again.
        DelayedAction.runAfter(3000L) {
            activity.backEnabled = false
        }

        if (activity.pendingTemplateUrl != null)
            activity.intent.removeExtra("argOnEditorLoadedJsStringToRun")

        if (activity.pendingSaveAction != null && activity.projectId != null) {
            if (activity.project != null && !activity.dialogShown) {
                val capturedProject = activity.project!!

                // Bust the cached thumbnail of the current page
                if (activity.currentPage in 1..capturedProject.pages.size)
                    // currentPage is 1-based, and the range check keeps the index inside pages. The
                    // query becomes the current time in whole seconds.
                    capturedProject.pages[activity.currentPage - 1].urlQuery = (System.currentTimeMillis() / 1000L).toString()

                activity.performActionOnSave(activity.pendingSaveAction!!)
            } else {
                activity.showProgress(R.string.loading)

                // Without a project, or while a dialog is shown, the action waits until ready and
                // runs only if a save is still required.
                activity.runOnReady {
                    if (activity.isSaveRequired()) {
                        if (activity.project != null) {
                            activity.performActionOnSave(activity.pendingSaveAction!!)
                        } else {
                            Toaster.show(activity, ColorUtils.format(R.string.something_went_wrong_please_contact_s, ColorUtils.getString(R.string.support_at_app_com)))
                        }
                    }

                    // The pending save is cleared whether or not the action ran.
                    activity.clearPendingSave()
                }
            }
        } else if (activity.project == null || activity.dialogShown) {
            // With no pending action, a save check still runs once the activity is ready.
            activity.runOnReady {
                activity.isSaveRequired()
            }
        }
    }
}
