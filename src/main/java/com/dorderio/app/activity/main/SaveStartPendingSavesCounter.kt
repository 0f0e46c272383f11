/*
 * Marks the template loaded and adds one to the project's pending save count when a project
 * exists. Then it refreshes the page list and the preview.
 */
package com.dorderio.app.activity.main

internal class SaveStartPendingSavesCounter(val activity: DesignEditorActivity) : Function3<Boolean, Int, String?, Unit> {
    override fun invoke(someChange: Boolean, someInt: Int, designId: String?) {
        activity.templateLoaded = true

        if (activity.project != null)
            activity.project!!.pendingSaves++
        activity.refreshPageList()
        activity.refreshPreview()
    }
}
