/*
 * Runs on the activity: loadPreview first, then loadEditor with the URL given at construction.
 */
package com.dorderio.app.activity.main

internal class LoadEditorAction(private val activity: DesignEditorActivity, private val passedInUrl: String): () -> Unit {
    override fun invoke() {
        with(activity) {
            loadPreview()
            loadEditor(passedInUrl)
        }
    }
}
