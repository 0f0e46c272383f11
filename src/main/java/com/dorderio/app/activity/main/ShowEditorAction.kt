/*
 * Hides the loading screen once the editor appears. With an export pending, it marks the activity
 * as waiting, refreshes the editor state at once and clears the flag after one second. Otherwise
 * it calls showEditorMoreShowcase only for a project with more than one page, a current page other
 * than the one at load, and a device that is online.
 */
package com.dorderio.app.activity.main

import android.widget.RelativeLayout
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.hide
import com.dorderio.core.base.runDelayed
import com.dorderio.app.utilities.isOffline

internal class ShowEditorAction(private val activity: DesignEditorActivity) : Function0<Unit> {
    override fun invoke() {
        (activity.findCachedViewById(R.id.rlLoadingScreen) as RelativeLayout?)?.hide()

        if (activity.exportPending) {
            activity.isWaitingForEditor = true
            activity.refreshEditorState(immediately = true)
            runDelayed(1000L) {
                activity.isWaitingForEditor = false
            }
        } else if (activity.project?.pages?.let { it.size > 1 } == true && activity.currentPageIndex() != activity.pageIndexOnLoad &&
            !isOffline(activity)
        ) activity.showEditorMoreShowcase()
    }
}
