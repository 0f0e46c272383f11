package com.dorderio.app.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.dorderio.app.utilities.CropTransformation
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

/**
 * The print of a printable project whose pages carry a [bleed] (in the pages' unit) beyond their
 * trim line: shapes the pictures of its [pages] to show where the print is cut.
 */
class PrintProduct(private val bleed: Float, private val pages: List<Page>) {

    /**
     * Readies [creator]'s picture of the page at [position]: with [trim] it is cut at the trim
     * line, else the bleed around it is shaded.
     */
    /** Readies [creator]'s picture of the first page, cut at the trim with [crop]. */
    fun decorate(creator: RequestCreator, crop: Boolean = false) = transform(creator, 0, crop)

    fun transform(creator: RequestCreator, position: Int, trim: Boolean = false): RequestCreator {
        val page = pages.getOrNull(position) ?: return creator
        if (page.width <= 0.0 || page.height <= 0.0) return creator

        // For example, a 3 mm bleed on a 216 mm wide page is 3/216 of its width on each side.
        val x = (bleed / page.width).toFloat().coerceIn(0f, 0.49f)
        val y = (bleed / page.height).toFloat().coerceIn(0f, 0.49f)

        return creator.transform(if (trim) CropTransformation(x, y, 1f - 2 * x, 1f - 2 * y) else BleedShade(x, y))
    }

    /** Shades the [x] and [y] fractions of a picture along its edges, the bleed outside the trim line. */
    private class BleedShade(private val x: Float, private val y: Float) : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            val result = source.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(result)
            val paint = Paint().apply { color = Color.argb(96, 255, 255, 255) }
            val w = result.width.toFloat()
            val h = result.height.toFloat()

            canvas.drawRect(0f, 0f, w, h * y, paint)
            canvas.drawRect(0f, h * (1f - y), w, h, paint)
            canvas.drawRect(0f, h * y, w * x, h * (1f - y), paint)
            canvas.drawRect(w * (1f - x), h * y, w, h * (1f - y), paint)

            if (result != source) source.recycle()
            return result
        }

        override fun key() = "bleedShade($x,$y)"
    }

    /** The kinds of product that can be ordered, and the pictures of the choices of an order. */
    companion object {
        const val T_SHIRT = "t-shirt"
        const val BAG = "bag"
        const val MUG = "mug"

        private fun image(path: String) = com.dorderio.app.ApiUrls.baseUrl + "images/print/" + path + ".png"

        fun productImage(productType: String) = image("products/$productType")

        fun subProductImage(subProductType: String, productType: String) = image("products/$productType/$subProductType")

        fun coatingImage(coatingType: String) = image("coatings/$coatingType")
    }

    /** Readies [creator]'s picture of the page at [position], its bleed shaded. */
    fun applyTo(creator: RequestCreator, position: Int) = transform(creator, position)
}
