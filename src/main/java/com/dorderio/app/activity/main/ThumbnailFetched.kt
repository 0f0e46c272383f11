/*
 * A callback for a fetched video thumbnail. On the background dispatcher it writes the bitmap as a
 * JPEG into the cache directory and points the video's thumbUrl at that file's URI, then starts
 * the video upload on the main thread. replaceId is the activity's backgroundIds entry for this
 * job, and each failure path removes it. A missing bitmap or a failed save also hides progress and
 * refreshes the bar actions, while cancellation does neither.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.launchCatching
import com.dorderio.core.util.launchOnMain
import com.dorderio.core.util.toFileUri
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

class ThumbnailFetched(private val replaceId: String, private val video: Media, private val flow: MediaPickingFlow?) :
        (DesignEditorActivity, Bitmap?) -> Unit {
    override fun invoke(activity: DesignEditorActivity, bitmap: Bitmap?) {
        if (bitmap != null) {
            launchCatching(activity.lifecycleScope, backgroundDispatcher, {
                // The file name is fixed, so each new thumbnail overwrites the file from the
                // previous one.
                val file = File(activity.cacheDir, "video_thumb.jpg")
                FileOutputStream(file).use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
                video.thumbUrl = file.toFileUri().toString()
            }) { error ->
                if (error is CancellationException)
                    // On cancellation only the pending id is dropped, and progress and bar actions
                    // are left untouched.
                    activity.backgroundIds -= replaceId
                else {
                    launchOnMain(activity.lifecycleScope) {
                        // A null error means the thumbnail was saved
                        if (error == null)
                            activity.uploadVideo(flow ?: MediaPickingFlow.EDITOR_VIDEO, video)
                        else {
                            activity.backgroundIds -= replaceId
                            activity.showProgress(false)
                            activity.updateBarActions()
                        }
                    }
                }
            }
        } else {
            activity.backgroundIds -= replaceId
            activity.showProgress(false)
            activity.updateBarActions()
        }
    }
}
