/*
 * Hides the activity's progress, refreshes its bar actions and reloads its elements, collected
 * without limiting them to the selection.
 */
package com.dorderio.app.activity.main

internal object PhotoAddedCallback : (DesignEditorActivity) -> Unit {

    override fun invoke(activity: DesignEditorActivity) {
        with(activity) {
            setProgressVisible(false)
            updateBarActions()
            setElements(collectElements(inSelection = false))
        }
    }
}
