package com.dorderio.app.widget.stickerView

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

/**
 * Something drawn on a [StickerView]: [width] x [height] pixels of its own, placed on the view by
 * [matrix]; it shows at [alpha] (0-255) times [alphaFactor].
 */
abstract class Sticker {
    var width: Int = 0
    var height: Int = 0

    /** Where the sticker lies on the view: its own pixels mapped to the view's. */
    val matrix = Matrix()

    var alpha: Int = 255

    @JvmField
    var alphaFactor: Float = 1f

    /** The middle of the sticker, where the view shows it. */
    val center: PointF
        get() {
            val point = floatArrayOf(width / 2f, height / 2f)
            matrix.mapPoints(point)
            return PointF(point[0], point[1])
        }

    abstract fun draw(canvas: Canvas)

    /** The alpha that the sticker is drawn at, before [alphaFactor]. */
    abstract val alphaLevel: Int

    /** Lets go of what the sticker draws; it is drawn no more. */
    abstract fun release()

    abstract fun setAlphaFactor(newAlphaFactor: Float)

    abstract fun setAlphaLevel(newAlpha: Int)
}
