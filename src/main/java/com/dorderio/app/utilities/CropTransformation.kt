package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.Matrix
import com.squareup.picasso.Transformation
import kotlin.math.roundToInt

/**
 * Crops a bitmap, then turns it by [angle] degrees, flips it and scales it by [scaleFactorX] and
 * [scaleFactorY]. The crop is given either as fractions of the source size or in pixels.
 */
class CropTransformation private constructor(
    private val left: Float,
    private val top: Float,
    private val width: Float,
    private val height: Float,
    private val inPixels: Boolean
) : Transformation {

    /** The crop as fractions of the source: (0.1, 0.1, 0.4, 0.6) of 1000 x 500 starts at (100, 50) and is 400 x 300. */
    constructor(left: Float, top: Float, width: Float, height: Float) : this(left, top, width, height, false)

    /** A centred crop of the given fractions of the source width and height; (1, 1) keeps it whole. */
    constructor(widthRatio: Float, heightRatio: Float) : this((1f - widthRatio) / 2f, (1f - heightRatio) / 2f, widthRatio, heightRatio, false)

    /** The crop in pixels of the source. */
    constructor(left: Int, top: Int, width: Int, height: Int) :
        this(left.toFloat(), top.toFloat(), width.toFloat(), height.toFloat(), true)

    enum class FlipMode {
        /** The flip applies to the cropped and turned bitmap. */
        AFTER_CROP_AND_ROTATE
    }

    var angle = 0f
    var scaleFactorX = 1f
    var scaleFactorY = 1f

    private var flipHorizontally = false
    private var flipVertically = false

    fun flip(horizontally: Boolean, vertically: Boolean, mode: FlipMode) {
        flipHorizontally = horizontally
        flipVertically = vertically
    }

    override fun transform(source: Bitmap): Bitmap = transform(source, true)

    /** The transformed copy of [source]; with [recycle] the source is recycled once it is no longer the result. */
    fun transform(source: Bitmap, recycle: Boolean): Bitmap {
        val scaleX = if (inPixels) 1f else source.width.toFloat()
        val scaleY = if (inPixels) 1f else source.height.toFloat()

        val x = (left * scaleX).roundToInt().coerceIn(0, source.width - 1)
        val y = (top * scaleY).roundToInt().coerceIn(0, source.height - 1)
        val w = (width * scaleX).roundToInt().coerceIn(1, source.width - x)
        val h = (height * scaleY).roundToInt().coerceIn(1, source.height - y)

        val matrix = Matrix()
        matrix.postRotate(angle)
        matrix.postScale(if (flipHorizontally) -1f else 1f, if (flipVertically) -1f else 1f)
        matrix.postScale(scaleFactorX, scaleFactorY)

        val result = Bitmap.createBitmap(source, x, y, w, h, matrix, true)

        if (recycle && result != source)
            source.recycle()

        return result
    }

    override fun key() =
        "crop($left,$top,$width,$height,$inPixels)-rotate($angle)-flip($flipHorizontally,$flipVertically)-scale($scaleFactorX,$scaleFactorY)"

    companion object {
        /** True for a value that can't be used as an angle or a scale factor: not a number or infinite. */
        fun isInvalid(value: Float) = value.isNaN() || value.isInfinite()
    }
}
