/*
 * Clears the project state, refreshes the bar actions, then reapplies the photo layers that
 * collectLayers returns, in that order.
 */
package com.dorderio.app.activity.main

object RefreshEditorHandler : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        activity.resetProjectState(false)
        activity.updateBarActions()
        activity.applyPhotoLayers(activity.collectLayers())
    }
}
