/*
 * Opens the pull-out page order screen with the project, the current page, the preview URL and the
 * restrictions as arguments. It then sets the bottom bar action to PAGES and sends a lock-toggle
 * event after 200 ms; without a project nothing happens.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.core.util.args
import com.dorderio.core.util.putArgs
import com.dorderio.core.util.toJson

internal object PullOutPageOrderAction : Function1<DesignEditorActivity, Unit> {
    override fun invoke(me: DesignEditorActivity) {
        val screen = Screen.PULL_OUT_PAGE_ORDER.create()
        me.project?.let {
            screen.putArgs(
                "argProject" to it.serialize(),
                "argEditorCurrentPage" to me.currentPage,
                "argPreviewUrl" to me.previewUrl(),
                "argRestrictions" to me.restrictions.toString()
            )
            // The restricted template is added as JSON only when one is set.
            if (me.restrictedTemplate != null)
                screen.args.putString("argRestrictedTemplate", toJson(me.restrictedTemplate!!))
            me.showFragment(screen, true)
            // Compare-and-set loop: it re-reads and retries until PAGES is written over the value
            // just read.
            while (true) {
                val value = me.bottomBarAction.value
                if (me.bottomBarAction.compareAndSet(value, EditorBottomBarAction.PAGES)) break
            }
            Event("cmdToggleNestedScrollingLock", allowLocking = true).sendDelayed(200)
        }
    }
}
