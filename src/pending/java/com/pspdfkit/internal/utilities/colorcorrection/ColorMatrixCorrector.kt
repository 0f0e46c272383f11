package com.pspdfkit.internal.utilities.colorcorrection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

/**
 * Provides color correction utils.
 */
internal object ColorMatrixCorrector {

    /**
     * Cached on first use and shared by every caller of getHueMatrix, so mutating the returned
     * instance changes all later transforms.
     */
    private val hueMatrix: ColorMatrix by lazy { createDefaultMatrix() }

    private fun createDefaultMatrix(): ColorMatrix {
        return createHueMatrix(-1f, 0f)
    }

    @JvmStatic
    fun getDefaultMatrix(): ColorMatrix {
        // Builds a fresh matrix on each call, so callers may modify it without touching the cached
        // one.
        return createDefaultMatrix()
    }

    /**
     * Creates a hue matrix for given hues.
     *
     * @param cosHue the cosine of the hue.
     * @param sinHue the sine of the hue.
     */
    fun createHueMatrix(cosHue: Float, sinHue: Float): ColorMatrix {
        // Each row's constants sum to 1 and its cos and sin terms sum to 0, so greys stay
        // unchanged for any hue. With cos -1 and sin 0, white gives 1.0 in every channel.
        val a = .213f + cosHue * .787f - sinHue * .213f
        val b = .715f - cosHue * .715f - sinHue * .715f
        val c = .072f - cosHue * .072f + sinHue * .928f
        val d = .213f - cosHue * .213f + sinHue * .143f
        val e = .715f + cosHue * .285f + sinHue * .140f
        val f = .072f - cosHue * .072f - sinHue * .283f
        val g = .213f - cosHue * .213f - sinHue * .787f
        val h = .715f - cosHue * .715f + sinHue * .715f
        val i = .072f + cosHue * .928f + sinHue * .072f

        val hueArray = floatArrayOf(
            a, b, c, 0f, 0f,
            d, e, f, 0f, 0f,
            g, h, i, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )
        return ColorMatrix(hueArray)
    }

    fun getHueMatrix() = hueMatrix

    /**
     * @param color the color to correct.
     * @return the corrected color.
     */
    fun transformColor(color: Int): Int {
        return transformColorWithMatrix(color, getHueMatrix())
    }

    /**
     * Transform the colors in the given bitmap. Uses ColorMatrix.
     *
     * @param bitmap The bitmap to transform.
     */
    fun applyToBitmap(bitmap: Bitmap) {
        val bitmapMatrix = getHueMatrix()

        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(bitmapMatrix)

        val canvas = Canvas(bitmap)
        // Draws the bitmap onto itself to overwrite its pixels in place. A Canvas needs a mutable
        // bitmap.
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    /**
     * Transform color with given color filter.
     *
     * @param color the color to transform.
     * @param colorMatrix the ColorMatrix to transform the color with.
     * @return the transformed color.
     */
    fun transformColorWithMatrix(color: Int, colorMatrix: ColorMatrix): Int {

        val alpha = Color.alpha(color) / 255f
        val red = Color.red(color) / 255f
        val green = Color.green(color) / 255f
        val blue = Color.blue(color) / 255f
        val array = colorMatrix.array

        // Multiply the 4x5 matrix with the normalized (r, g, b, a, 1) vector.
        val colorTransformed = floatArrayOf(
            array[0] * red + array[1] * green + array[2] * blue + array[3] * alpha + array[4],
            array[5] * red + array[6] * green + array[7] * blue + array[8] * alpha + array[9],
            array[10] * red + array[11] * green + array[12] * blue + array[13] * alpha + array[14],
            array[15] * red + array[16] * green + array[17] * blue + array[18] * alpha + array[19]
        )

        // Results can fall outside 0..1. For example, the default matrix maps pure green to (1.43,
        // 0.43, 1.43), which becomes (255, 109, 255) after clamping and truncating.
        return Color.argb(
            (colorTransformed[3] * 255).toInt().coerceIn(0, 255),
            (colorTransformed[0] * 255).toInt().coerceIn(0, 255),
            (colorTransformed[1] * 255).toInt().coerceIn(0, 255),
            (colorTransformed[2] * 255).toInt().coerceIn(0, 255)
        )
    }
}
