/*
 * Runs the editor-loaded steps, then refreshes the layers fragment if one exists.
 */
package com.dorderio.app.activity.main

private class EditorLoadedCallback(private val activity: DesignEditorActivity) : Function0<Unit> {
    override fun invoke() {
        DesignEditorActivity.onEditorLoaded(activity)
        activity.layersFragment?.refresh()
    }
}
