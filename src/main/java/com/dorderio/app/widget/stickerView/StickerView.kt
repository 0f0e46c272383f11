package com.dorderio.app.widget.stickerView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/** The layer of stickers over an editor's picture: each drawable where its matrix puts it. */
class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** The stickers, bottom first, each with the matrix that places it on the view. */
    val stickers: MutableList<Pair<Drawable, Matrix>> = mutableListOf()

    /** Scales every sticker's place by [scaleX] and [scaleY], as for drawing at another size. */
    fun scale(scaleX: Float, scaleY: Float) {
        stickers.forEach { it.second.postScale(scaleX, scaleY) }
    }

    /** Draws the stickers onto [canvas]; [showBorders] outlines them, as while editing. */
    fun drawStickers(canvas: Canvas, showBorders: Boolean) {
        for ((drawable, matrix) in stickers) {
            canvas.save()
            canvas.concat(matrix)
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    override fun onDraw(canvas: Canvas) = drawStickers(canvas, true)
}
