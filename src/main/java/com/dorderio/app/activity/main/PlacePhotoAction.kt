/*
 * Deferred callback that hands the stored photo, picking flow, canvas size, scale factor and
 * license flag to activity.placeMedia when invoked.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size

class PlacePhotoAction(
    private val activity: DesignEditorActivity,
    private val photo: Media,
    private val flow: MediaPickingFlow,
    private val canvasSize: Size?,
    private val scaleFactor: Float,
    private val justLicensed: Boolean
) : () -> Unit {
    /**
     * Every invocation passes the same values captured at construction.
     */
    override fun invoke() {
        activity.placeMedia(photo, flow, canvasSize, scaleFactor, justLicensed)
    }
}
