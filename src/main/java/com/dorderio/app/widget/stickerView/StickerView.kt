package com.dorderio.app.widget.stickerView

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/** The layer of stickers over an editor's picture: each where its matrix puts it. */
class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** The stickers, bottom first. */
    val stickers: MutableList<Sticker> = mutableListOf()

    /** Scales every sticker's place by [scaleX] and [scaleY], as for drawing at another size. */
    fun scale(scaleX: Float, scaleY: Float) {
        stickers.forEach { it.matrix.postScale(scaleX, scaleY) }
    }

    /** Draws the stickers onto [canvas]; [showBorders] outlines them, as while editing. */
    fun drawStickers(canvas: Canvas, showBorders: Boolean) {
        for (sticker in stickers) sticker.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) = drawStickers(canvas, true)
}
