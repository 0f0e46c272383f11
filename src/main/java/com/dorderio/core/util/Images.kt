/*
 * Crops bitmaps to a circle for Picasso and sets or clears an image view's tint. The
 * transformation squares the source around its centre, paints that square through a clamped shader
 * as a circle, and recycles the bitmaps it used.
 */
package com.dorderio.core.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import android.content.res.ColorStateList
import com.squareup.picasso.Transformation

/** Crops the image to a centred circle. */
open class CircleTransformation(private val key: String) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        // Side of the square: a 300×200 source gives 200, cut from x 50, y 0.
        val size = minOf(source.width, source.height)
        val squared = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        val result = Bitmap.createBitmap(size, size, source.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        // The square can be the source itself when nothing is cut.
        if (squared != source) squared.recycle()
        source.recycle()
        return result
    }

    override fun key() = "circle-$key"
}

object ViewTintUtils {
    /** A color of 0 removes the tint. */
    fun setTint(view: ImageView, color: Int) {
        ImageViewCompat.setImageTintList(view, if (color == 0) null else ColorStateList.valueOf(color))
    }
}
