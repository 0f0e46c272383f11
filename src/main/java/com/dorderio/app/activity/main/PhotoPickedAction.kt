/*
 * Runs after a photo is picked in the editor. It hides progress, routes the photo, refreshes the
 * toolbar and places the selected photos.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media

internal class PhotoPickedAction(private val photo: Media, private val event: Event, private val activity: DesignEditorActivity) : Function0<Unit> {
    override fun invoke() {
        activity.hideProgress()

        // A photo that replaces an SVG element, or any background pick, is posted again as an
        // event targeting that id or "background"; without a layers fragment, nothing is posted.
        if (photo.willReplaceSvgId != null || event.flow == MediaPickingFlow.EDITOR_BACKGROUND)
            activity.getLayersFragment()?.let { layersFragment ->
                Event(event.command, photo.willReplaceSvgId ?: "background",
                    layersFragment.hashCode(), media = photo, flow = event.flow
                ).post(0L)
            }
        else
            activity.addPhoto()

        activity.updateToolbar(null, true)

        // Requires a non-null event.flow; a null flow throws here.
        activity.placeSelectedPhotos(photo, event.flow!!)
    }
}
