/*
 * Refreshes stored media sizes, reloads elements, then builds the player. For each part,
 * reloadMetadataThenCreatePlayer compares video metadata or image bounds with the stored values
 * and records whether any video changed. It then passes the serialized elements to loadElements,
 * along with callbacks that run onMetadataReloaded and createPlayer. createPlayer wraps the
 * ExoPlayer in a ForwardingPlayer so that play and pause also start or pause recording.
 */
package com.dorderio.dynamic

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import com.dorderio.core.util.AsyncContext
import com.dorderio.core.util.MediaProvider
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logException
import com.dorderio.core.util.toJson
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import java.util.concurrent.CancellationException

suspend fun VideoEditorActivity.reloadMetadataThenCreatePlayer(context: AsyncContext<VideoEditorActivity>) {
    var videoInfoChanged = false
    val startTime = System.currentTimeMillis()

    // Brings the stored size and time scale of each part in line with its media file
    synchronized(MediaProvider) {
        val retriever = MediaMetadataRetriever()
        for (part in project.pages) {
            if (part.isVideo) {
                // A reversed part that has a reversePath is measured from that file; every other
                // part is measured from path.
                val path = if (part.reverse && part.reversePath != null) part.reversePath else part.path
                val info = VideoProvider.readMetadata(path!!, retriever)
                // A null result leaves the part unchanged; only video changes set
                // videoInfoChanged, which later decides whether segments are rebuilt.
                if (info != null && (info.timeScale != part.timeScale || info.width != part.baseWidth || info.height != part.baseHeight)) {
                    part.timeScale = info.timeScale
                    part.baseWidth = info.width
                    part.baseHeight = info.height
                    videoInfoChanged = true
                }
                continue
            }
            if (part.isImage) {
                try {
                    val options = BitmapFactory.Options()
                    // Only the bounds are decoded, so outWidth and outHeight are filled without
                    // loading any pixels.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(part.path, options)
                    if (options.outWidth == part.baseWidth && options.outHeight == part.baseHeight)
                        continue
                    part.baseWidth = options.outWidth
                    part.baseHeight = options.outHeight
                } catch (t: Throwable) {
                    // Cancellation is rethrown so the coroutine still stops; any other failure is
                    // logged and the part keeps its old size.
                    if (t is CancellationException)
                        throw t
                    logException(5, t)
                }
            }
        }
        // One retriever serves all the video parts and is released after the loop.
        retriever.release()
    }

    // Stops here if the activity behind the context's weak reference has already been collected.
    val activity = context.weakRef.get() ?: return
    val elementsJson = activity.project.elements.toJson()
    loadElements(context, elementsJson, false, { it.onMetadataReloaded(startTime, videoInfoChanged) }) {
        it.createPlayer()
    }
}

fun VideoEditorActivity.createPlayer() {
    player = ExoPlayer.Builder(this, RendererFactory(this, this).apply {
        setEnableDecoderFallback(
            isDecoderFallbackEnabled
        )
    }).build().also { p ->
        p.addListener(this)

        playerView.player = object : ForwardingPlayer(p) {
            override fun setPlayWhenReady(playWhenReady: Boolean) {
                super.setPlayWhenReady(playWhenReady)

                if (playWhenReady) {
                    // Starting playback seeks first and then resumes recording; stopping it
                    // reports the pause and then pauses recording.
                    this@createPlayer.seekTo()
                    startRecording()
                } else {
                    onPlayPaused()
                    pauseRecording()
                }
            }
        }
    }

    resumeAudio()
    reloadPlayer()

    // The saving-error extras are removed after they are read, so a later createPlayer call does
    // not restore the flow again.
    if (intent.getBooleanExtra("argSavingErrorFlow", false)) {
        andShareAfterSave = intent.getBooleanExtra("argExportFlow", false)
        intent.removeExtra("argSavingErrorFlow")
        intent.removeExtra("argExportFlow")
        restoreSavingErrorFlow()
    }
}

private fun VideoEditorActivity.onMetadataReloaded(startTime: Long, videoInfoChanged: Boolean) {
    var loadTime = System.currentTimeMillis() - startTime
    logDebug("Video Editor finished reloading all video metadata, audio players and elements in $loadTime ms")

    val minTime = 100L
    if (loadTime < minTime)
        // For example, a 30 ms load sleeps for 70 ms, while a 150 ms load does not sleep.
        Thread.sleep(minTime - loadTime) // Waits until at least 100 ms have passed since loading started

    if (!videoInfoChanged)
        return

    // Segments are rebuilt only when some video's size or time scale changed and no export is
    // running.
    if (!isExporting)
        project.updateSegments(true)
}
