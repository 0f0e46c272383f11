// Stand-in for Sharp (com.pixplicity.sharp, not served), an SVG renderer. Only the members the app
// calls: it reads the size of an SVG text's root element and gives a drawable of that size that
// draws nothing, so that the code that places and sizes SVG stickers runs.
package com.pixplicity.sharp

import android.graphics.Picture
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable

/** An SVG loaded from text, to be turned into a [SharpPicture]. */
class Sharp private constructor(private val svg: String) {

    /** The picture of the SVG; throws [SvgParseException] when the text holds no SVG root of a size. */
    fun getSharpPicture(): SharpPicture {
        val root = Regex("<svg\\b[^>]*>", RegexOption.IGNORE_CASE).find(svg)?.value
            ?: throw SvgParseException("No <svg> element")
        fun attribute(name: String) =
            Regex("\\b$name\\s*=\\s*[\"']([^\"']*)[\"']").find(root)?.groupValues?.get(1)
        fun length(value: String?) = value?.let { Regex("^\\s*([0-9.]+)").find(it)?.groupValues?.get(1)?.toFloatOrNull() }

        val viewBox = attribute("viewBox")?.trim()?.split(Regex("[\\s,]+"))?.mapNotNull { it.toFloatOrNull() }
        val width = length(attribute("width")) ?: viewBox?.getOrNull(2)
        val height = length(attribute("height")) ?: viewBox?.getOrNull(3)
        if (width == null || height == null || width <= 0f || height <= 0f)
            throw SvgParseException("The <svg> element has no size")

        val picture = Picture()
        picture.beginRecording(Math.round(width), Math.round(height))
        picture.endRecording()
        return SharpPicture(picture)
    }

    companion object {
        @JvmStatic
        fun loadString(svg: String): Sharp = Sharp(svg)
    }
}

/** A rendered SVG. */
class SharpPicture(val picture: Picture) {
    val drawable: Drawable get() = PictureDrawable(picture)
}

class SvgParseException(message: String) : RuntimeException(message)
