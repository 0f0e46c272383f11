/*
 * A deferred action that, when invoked, uploads a single picked photo to the activity's current
 * project through a newly built EditorUploader.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader

class PhotoUploadAction(private val activity: DesignEditorActivity, private val photo: Media, private val resizingLogic: EditorUploader.PhotoResizingLogic,
                       private val flow: MediaPickingFlow?) : () -> Unit {
    override fun invoke() {
        // A null flow falls back to EDITOR_IMAGE, so every upload from here is tagged with some
        // picking flow.
        EditorUploader(
                activity,
                listOf(photo),
                resizingLogic,
                activity.projectId,
                flow ?: MediaPickingFlow.EDITOR_IMAGE
        ).startUploads()
    }
}
