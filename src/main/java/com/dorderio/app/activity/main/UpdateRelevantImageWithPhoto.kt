/*
 * Makes a thumbnail-sized copy of a picked photo, Base64-encodes it and hands the result to the
 * editor through runOnActivity. The upload id stays in backgroundIds while this runs. On any
 * throwable the id is removed, and PhotoFailureHandler is told whether it was present.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.utilities.toBase64
import com.dorderio.core.util.ActivityHolder
import com.dorderio.core.util.logException
import com.dorderio.core.util.runOnActivity

internal suspend fun ActivityHolder<DesignEditorActivity>.updateRelevantImageWithPhoto(photo: Media, base64UploadId: String, flow: MediaPickingFlow, justLicensed: Boolean) {
    try {
        // Returns without doing anything when the activity has already been released.
        val activity = activityRef.get() as? DesignEditorActivity ?: return

        val base64Size = EditorUploader.PhotoResizingLogic.Base64Thumb
        val filename = "transient${photo.ext}"

        val file = EditorUploader.getRightlySizedImgFromAssetWithFilename(activity, photo, base64Size, filename)

        if (file?.exists() == true) {
            ((activityRef.get() as? DesignEditorActivity)?.backgroundIds)?.add(base64UploadId)

            runOnActivity(PhotoAddedCallback)

            val base64 = file.toBase64()
            // The temporary file is deleted once its content is held in the string.
            file.delete()

            runOnActivity(UploadBase64Handler(flow, photo, base64, justLicensed, base64UploadId))
        } else runOnActivity(MissingFileToastHandler)
    } catch (t: Throwable) {
        logException(Exception("update image with photo failed", t))

        val activity = activityRef.get() as? DesignEditorActivity
        val removed = activity?.backgroundIds?.remove(base64UploadId) == true

        runOnActivity(PhotoFailureHandler(removed, t))
    }
}
