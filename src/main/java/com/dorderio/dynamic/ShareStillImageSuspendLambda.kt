/*
 * Builds a suspend block that draws one still frame onto an output-sized bitmap in layers: the
 * segment's background color, its centred video frame or image, the fade-in and fade-out overlays,
 * then the stickers. It then writes the result into a cache folder and hands a FileProvider URI to
 * the activity's share step on the UI thread. Any failure shows the share failure message.
 * Cancellation is rethrown after that message. The output bitmap is recycled in the finally block.
 */
package com.dorderio.dynamic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.core.content.FileProvider
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.formatAsPlaybackTime
import com.dorderio.app.utilities.AudioProbe
import com.dorderio.core.base.cacheDir
import com.dorderio.core.base.toColorInt
import com.dorderio.core.util.AsyncContext
import com.dorderio.core.util.loadRequest
import com.dorderio.core.util.useSuspending
import com.dorderio.core.util.withAlpha
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Renders the current frame, including fades and stickers, into an image in the cache
 * and shares it.
 */
internal fun shareStillImageSuspendLambda(
    size: Size,
    currentSegment: VideoPart,
    timeMs: Long,
    fadeIn: VideoPart?,
    fadeInAlpha: Int,
    fadeOut: VideoPart?,
    fadeOutAlpha: Int,
    activity: VideoEditorActivity,
    scaledTotalTimeElapsedMs: Long
): suspend AsyncContext<VideoEditorActivity>.() -> Unit = {
    var bitmap: Bitmap? = null

    try {
        // An existing folder is fine here, because the result of mkdirs is ignored.
        val sharedImagesDir = File(cacheDir, "shared_images")
        sharedImagesDir.mkdirs()

        // The dimensions are truncated by toInt, so a width of 1080.6 becomes 1080.
        bitmap = Bitmap.createBitmap(size.width.toInt(), size.height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap!!)

        val segmentColor = currentSegment.color?.toColorInt(6)

        // Only a fully opaque background can be saved as JPG
        val jpg = segmentColor == null || Color.alpha(segmentColor) == 0xff

        // Without a segment color the canvas stays transparent wherever the picture does not cover
        // it.
        segmentColor?.let { canvas.drawColor(it) }

        // Only video and image segments contribute a picture. Other kinds get just the background,
        // fades and stickers.
        val sourceBitmap = if (currentSegment.isVideo || currentSegment.isImage) {
            val src = if (currentSegment.isVideo) {
                // The non-null assertions throw on a missing path, frame or file, and that ends in
                // the catch block.
                AudioProbe.extractFrame(currentSegment.path!!, timeMs)!!
            } else {
                currentSegment.getFile()!!
            }

            with(loadRequest(src)) {
                currentSegment.getCropTransformation(size)?.let { transformation ->
                    transform(transformation)
                }

                get()
            }
        } else {
            null
        }

        sourceBitmap?.let { bmp ->
            try {
                // The offsets are half the size difference, so a 720-wide bitmap on a 1080-wide
                // canvas lands at x=180. A larger bitmap gets a negative offset and is cut equally
                // on both sides.
                canvas.drawBitmap(
                    bmp,
                    (canvas.width - bmp.width) / 2f,
                    (canvas.height - bmp.height) / 2f,
                    null
                )
            } finally {
                // The source bitmap is recycled even if drawing throws.
                bmp.recycle()
            }
        }

        // Fades are drawn only with a positive alpha, in black when the part has no color.
        // Fade-out is drawn last, so it sits on top.
        if (fadeIn != null && fadeInAlpha > 0) {
            val base = fadeIn.color?.toColorInt(6) ?: Color.BLACK
            canvas.drawColor(withAlpha(base, fadeInAlpha))
        }

        if (fadeOut != null && fadeOutAlpha > 0) {
            val base = fadeOut.color?.toColorInt(6) ?: Color.BLACK
            canvas.drawColor(withAlpha(base, fadeOutAlpha))
        }

        // Stickers are scaled up to the output size and then back again. For example, a 540-wide
        // view on 1080 output scales by 2, then by 0.5.
        activityRef.get()?.stickerView?.let { stickerView ->
            stickerView.scale(size.width / stickerView.width, size.height / stickerView.height)
            stickerView.drawStickers(canvas, false)
            stickerView.scale(stickerView.width / size.width, stickerView.height / size.height)
        }

        // Write out file
        if (activityRef.get()?.isAlive == true) {
            // The name joins the project title, the formatted elapsed time and an extension that
            // follows the jpg flag.
            val tempFile = File(
                sharedImagesDir,
                "${activity.project.title}-${
                    scaledTotalTimeElapsedMs.formatAsPlaybackTime(TimeUnit.DAYS.toMillis(1) - 1)
                }.${if (jpg) "jpg" else "png"}"
            )

            // An earlier file with the same name is removed before writing.
            if (tempFile.exists())
                tempFile.delete()

            FileOutputStream(tempFile).useSuspending { out ->
                bitmap!!.compress(if (jpg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 100, out)
            }

            activityRef.get()?.let { a ->
                val uriForFile = FileProvider.getUriForFile(a, "${activity.packageName}.fileprovider", tempFile)
                uiThread { it.shareStillImageStep3(uriForFile, jpg) }
            }
        }
    } catch (t: Throwable) {
        uiThread { it.showShareFailure() }
        // The failure message appears even on cancellation, which is then rethrown so it
        // propagates.
        if (t is CancellationException) throw t
    } finally {
        bitmap?.recycle()
    }
}
