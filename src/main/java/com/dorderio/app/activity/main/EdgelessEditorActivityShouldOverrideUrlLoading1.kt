/*
 * When told the editor instance has loaded, refreshes the toolbar, marks the activity as finishing
 * and loads the URL passed in; otherwise unloads the page.
 */
package com.dorderio.app.activity.main

internal class EdgelessEditorActivityShouldOverrideUrlLoading1(val activity: DesignEditorActivity, val passedInUrl: String) : Function1<Boolean, Unit> {
    override fun invoke(editorInstanceLoaded: Boolean) {
        if (editorInstanceLoaded) {
            activity.refreshToolbar()

            activity.markFinishing()

            activity.loadEditorUrl(passedInUrl)
        } else
            activity.unloadPage()
    }
}
