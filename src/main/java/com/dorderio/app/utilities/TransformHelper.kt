package com.dorderio.app.utilities

import android.graphics.Matrix
import android.graphics.RectF

/**
 * The state for building the matrix that shows a cropped, turned and flipped video in a TextureView (which
 * stretches the video over the whole view). One shared object: callers lock it while they use it.
 */
object TransformHelper {
    /** A scale about a pivot point, in view pixels. */
    class Scale {
        var scaleX = 1f
        var scaleY = 1f
        var pivotX = 0f
        var pivotY = 0f
    }

    val matrix = Matrix()

    /** A rectangle to work in. */
    val rect = RectF()

    /** The part of the video to show, in video pixels. */
    val cropRect = RectF()

    /** The size of the whole video, in pixels. */
    var contentWidth = 0f
    var contentHeight = 0f

    /** The size of the video once turned by [rotation]. */
    var rotatedWidth = 0f
    var rotatedHeight = 0f

    /** Clockwise, in degrees. */
    var rotation = 0f
    var flipHorizontally = false
    var flipVertically = false

    val scale = Scale()

    /** The video is [width] x [height] pixels, of which the part from ([left], [top]) to ([right], [bottom]) shows. */
    fun setCrop(width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int) {
        contentWidth = width.toFloat()
        contentHeight = height.toFloat()
        cropRect.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }

    /**
     * Puts in [scale] what makes [crop] (in pixels of content [contentWidth] x [contentHeight], which the view of
     * [viewWidth] x [viewHeight] shows stretched over itself) fill the view: the scale on each axis, and the
     * pivot that the crop's edges move from onto the view's edges.
     */
    @JvmStatic
    fun computeScale(viewWidth: Int, viewHeight: Int, contentWidth: Float, contentHeight: Float, crop: RectF, scale: Scale) {
        scale.scaleX = if (crop.width() > 0f) contentWidth / crop.width() else 1f
        scale.scaleY = if (crop.height() > 0f) contentHeight / crop.height() else 1f
        scale.pivotX = pivot(crop.left * viewWidth / contentWidth, scale.scaleX)
        scale.pivotY = pivot(crop.top * viewHeight / contentHeight, scale.scaleY)
    }

    /** The point about which scaling by [factor] moves [start] to 0: p + (start - p) * factor = 0. */
    private fun pivot(start: Float, factor: Float) = if (factor == 1f) 0f else start * factor / (factor - 1f)
}
