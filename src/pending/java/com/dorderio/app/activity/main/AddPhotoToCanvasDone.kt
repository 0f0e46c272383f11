/*
 * Receives the new canvas element's id after a photo is added. A valid photo is then passed to
 * addPhotoFromPicker, and the open dialogs are closed.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.PhotoPickingFlow
import com.dorderio.app.model.Photo
import com.dorderio.app.utilities.Logger

internal class AddPhotoToCanvasDone(private val activity: DesignEditorActivity, private val photo: Photo) : (String) -> Unit {
    override fun invoke(id: String) {
        // The id is stored before isValid runs, so even an invalid photo keeps it.
        photo.willReplaceSvgId = id.trim()
        if (photo.isValid()) {
            Logger.log("Added image: ${photo.willReplaceSvgId} (not trimmed: $id)")
            activity.addPhotoFromPicker(photo, PhotoPickingFlow.EDITOR_IMAGE)
            activity.closeDialogs()
        }
    }
}
