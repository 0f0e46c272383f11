/*
 * Action handed to the activity's runOnReady, and it unloads the page.
 */
package com.dorderio.app.activity.main

class RunOnReadyAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.unloadPage()
    }
}
