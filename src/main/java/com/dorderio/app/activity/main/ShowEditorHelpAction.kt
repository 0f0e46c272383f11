/*
 * A function object that shows the activity's editor help when invoked.
 */
package com.dorderio.app.activity.main

internal class ShowEditorHelpAction (private val activity: DesignEditorActivity): () -> Unit {
    override fun invoke() {
        activity.showEditorHelp()
    }
}
