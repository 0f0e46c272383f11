/*
 * Forwards a failure adding a photo to the activity's onLoadError.
 */
package com.dorderio.app.activity.main

internal class AddPhotoToCanvasError(private val activity: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        activity.onLoadError(e)
    }
}
