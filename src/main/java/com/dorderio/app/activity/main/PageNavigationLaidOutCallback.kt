/*
 * Refreshes the editor's bar actions when invoked, and ignores the view it is passed.
 */
package com.dorderio.app.activity.main

import android.view.View

class PageNavigationLaidOutCallback(private val activity: DesignEditorActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.updateBarActions()
    }
}
