/*
 * A sticker that paints an Android Drawable under its transformation matrix. It keeps the drawable
 * it was given (originalDrawable) and the one it actually paints (displayDrawable); these differ
 * only when a bitmap has been cropped. replaceDrawable and updateMedia swap in a new drawable,
 * rescale the matrix and the crop rectangle, then call invalidate. invalidate recomputes width and
 * height and rebuilds displayDrawable. modifySvg rewrites the SVG file's text off the UI thread,
 * may save it, and applies the parsed result on the UI thread.
 */
package com.dorderio.app.widget.stickerView

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.CropTransformation
import com.dorderio.app.utilities.CroppableDrawable
import com.dorderio.app.utilities.parseSvg
import com.dorderio.app.utilities.showSvgError
import com.dorderio.core.base.appResources
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.logException
import com.dorderio.core.util.readString
import com.dorderio.core.util.runOnUiThread
import com.pixplicity.sharp.Sharp
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt

open class DrawableSticker(
    drawable: Drawable,
    var media: Media,
    var type: Type = Type.IMAGE
) : Sticker() {
    enum class Type { IMAGE, ELEMENT, SVG }

    var fillColor: String? = null

    var opacity: Float? = null

    var vectorFills: List<VectorFill>? = null

    data class VectorFill(
        val index: Int,
        var color: String = "#000000",
        val originalOpacity: Float? = 1f,
        val originalStrokeOpacity: Float? = null
    )

    var svgContent: String? = null

    var cropRect: Rect? = null

    var originalDrawable: Drawable? = drawable
    var displayDrawable: Drawable? = drawable

    init {
        width = drawable.intrinsicWidth
        height = drawable.intrinsicHeight
    }

    fun replaceDrawable(drawable: Drawable, separateAxes: Boolean) = synchronized(this) {
        val newWidth = drawable.intrinsicWidth.toFloat()
        val newHeight = drawable.intrinsicHeight.toFloat()

        // Old size over new size, e.g. an old width of 200 and a new width of 400 give 0.5, so the
        // larger drawable still covers 200 units. Media size is the fallback once release has
        // cleared originalDrawable.
        val ratioX = (originalDrawable?.intrinsicWidth?.toFloat() ?: media.size.width) / newWidth
        // Without separateAxes, the width ratio is reused for the height so the scale stays
        // uniform.
        val ratioY = if (separateAxes) (originalDrawable?.intrinsicHeight?.toFloat()
            ?: media.size.height) / newHeight else ratioX

        // Scale by the ratio of old to new size so that the sticker keeps its size on screen
        with(center) { matrix.postScale(ratioX, ratioY, x, y) }
        originalDrawable = drawable
        // Only originalDrawable gets the combined alpha here; invalidate then decides what
        // displayDrawable will be.
        drawable.alpha = (alpha * alphaFactor).roundToInt()

        media.size.width = newWidth
        media.size.height = newHeight

        // The crop is in drawable pixels, so dividing by the ratio moves it into the new
        // drawable's pixels, e.g. a left of 50 with ratio 0.5 becomes 100; toInt truncates.
        cropRect?.run {
            set(
                (left / ratioX).toInt(),
                (top / ratioY).toInt(),
                (right / ratioX).toInt(),
                (bottom / ratioY).toInt()
            )
        }

        // With no scope or callback, any bitmap crop runs synchronously.
        invalidate(null, null)
    }

    final override fun draw(canvas: Canvas) {
        displayDrawable?.let { dr ->
            canvas.save()
            canvas.concat(matrix)

            // Size the drawable to the sticker's dimensions
            val bounds = dr.bounds
            // width and height already hold the crop size when a crop is set, so a cropped bitmap
            // is stretched to exactly that size.
            bounds.right = bounds.left + width
            bounds.bottom = bounds.top + height
            dr.bounds = bounds

            // Shifts the canvas so the bounds' top-left corner lands at the sticker's origin.
            canvas.translate(dr.bounds.left * -1f, dr.bounds.top * -1f)

            dr.draw(canvas)
            canvas.restore()
        }
    }

    final override val alphaLevel: Int
        get() = alpha

    final override fun release() {
        originalDrawable = null
        displayDrawable = null
    }

    /**
     * Both drawables must be non-null, so this is not meant to be called after release; e.g. an
     * alpha of 200 with a factor of 0.5 gives 100.
     */
    final override fun setAlphaFactor(newAlphaFactor: Float) {
        alphaFactor = newAlphaFactor
        originalDrawable!!.alpha = (alpha * newAlphaFactor).roundToInt()
        displayDrawable!!.alpha = (alpha * newAlphaFactor).roundToInt()
    }

    final override fun setAlphaLevel(newAlpha: Int) {
        alpha = newAlpha
        originalDrawable!!.alpha = (alphaFactor * newAlpha).roundToInt()
        displayDrawable!!.alpha = (newAlpha * alphaFactor).roundToInt()
    }

    /**
     * Recomputes the size and the displayed drawable from the crop rectangle. When both [uiScope] and [andDo] are
     * given, a bitmap is cropped in a coroutine and [andDo] is called on the UI thread afterwards.
     */
    fun invalidate(
        uiScope: Any?,
        andDo: ((Any) -> Unit)?
    ) {
        val cropFrame = cropRect

        // Size falls back from crop size to the drawable's intrinsic size to the media size,
        // truncated to Int.
        width = cropFrame?.width() ?: originalDrawable?.intrinsicWidth ?: media.size.width.toInt()
        height = cropFrame?.height() ?: originalDrawable?.intrinsicHeight ?: media.size.height.toInt()

        // Bitmaps are cropped into a new BitmapDrawable; other drawables are shown uncropped
        // unless they are CroppableDrawable, which crops itself.
        if (cropFrame != null && originalDrawable is BitmapDrawable) {
            val crop = {
                val bitmap = (originalDrawable as BitmapDrawable).bitmap
                val resources = appResources!!
                displayDrawable = BitmapDrawable(
                    resources,
                    CropTransformation(cropFrame.left, cropFrame.top, cropFrame.width(), cropFrame.height())
                        .transform(bitmap, false)
                )
                displayDrawable!!.alpha = (alpha * alphaFactor).roundToInt()
            }

            // Both arguments are needed for the coroutine path; if either is null, the crop runs
            // inline.
            if (uiScope != null && andDo != null)
                uiScope.launchCoroutine {
                    crop()
                    runOnUiThread { andDo(it) }
                }
            else
                crop()
        } else {
            (originalDrawable as? CroppableDrawable)?.let {
                // A null frame clears any crop the drawable held.
                if (cropFrame == null)
                    it.cropRect = null
                else {
                    val bounds = it.cropRect
                    if (bounds == null)
                        it.cropRect = RectF(cropFrame)
                    else
                        bounds.set(cropFrame) // Reuse the existing instance
                }
                // Asks the drawable to redraw with its updated crop.
                it.invalidateSelf()
            }

            displayDrawable = originalDrawable
            if (uiScope != null && andDo != null)
                // On this path, the callback runs at once and receives uiScope itself.
                andDo(uiScope)
        }
    }

    /**
     * Rewrites the SVG content of the file with [modify], saves it unless [temporary] and shows the result.
     * [andDo] receives the new content on the UI thread.
     */
    fun modifySvg(
        view: StickerView,
        temporary: Boolean,
        andDo: ((StickerView, String) -> Unit)?,
        modify: (String) -> String
    ) {
        // Stickers of other types are ignored silently.
        if (type == Type.SVG) {

            view.launchCoroutine(ioDispatcher) {
                val error = try {
                    // A null fileUrl throws here and ends in the error path below.
                    val file = File(this@DrawableSticker.media.fileUrl!!)
                    val newSvg = modify(FileInputStream(file).readString())

                    // The callback gets the new text before saving and parsing, so it runs even if
                    // parsing fails later.
                    if (andDo != null)
                        runOnUiThread { andDo(it, newSvg) }

                    // Temporary edits change only what is shown and leave the file untouched.
                    if (!temporary)
                        ByteArrayInputStream(newSvg.toByteArray()).use { input ->
                            FileOutputStream(file).use {
                                input.copyTo(it)
                            }
                        }

                    // A parse failure throws and is reported like any other error.
                    val newDrawable = Sharp.loadString(newSvg).parseSvg()!!.drawable
                    runOnUiThread {
                        // The axes are scaled separately because the new SVG may have a different
                        // aspect ratio.
                        replaceDrawable(newDrawable, true)
                        it.invalidate()
                    }
                    null
                } catch (e: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of being shown as an
                    // SVG error.
                    if (e is CancellationException)
                        throw e
                    logException(Log.ERROR, e)
                    e
                }

                if (error != null)
                    runOnUiThread {
                        it.context?.let { context -> showSvgError(context) }
                    }
            }
        }
    }

    /**
     * Clears the style fields left over from the previous media; the nested synchronized in
     * replaceDrawable re-enters the same monitor.
     */
    fun updateMedia(drawable: Drawable, media: Media, mediaType: Type) = synchronized(this) {
        this.media = media
        type = mediaType
        vectorFills = null
        svgContent = null
        fillColor = null
        opacity = null

        // Uniform scaling keeps the sticker's aspect on screen as it was, based on the width
        // ratio.
        replaceDrawable(drawable, separateAxes = false)
    }
}
