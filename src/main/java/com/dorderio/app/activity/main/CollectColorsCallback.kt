/*
 * Gathers the distinct, non-transparent fill and stroke colors of the layers and their vector
 * shapes into includedPalette, which the nested function shares with the loop along with the
 * hasBitmaps flag. If no element has an image URL, those colors are sent at once in a
 * cmdShowColors event. Otherwise the web view is drawn into a bitmap and Palette runs on it in a
 * coroutine launched on the view. Palette ignores the editor background and the colors already
 * collected, and the event then carries both lists.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import androidx.palette.graphics.Palette

import com.solrelix.dorderio.R
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.core.base.parseColor
import com.dorderio.core.base.resolveColor
import com.dorderio.core.util.launchOnView
import com.dorderio.core.util.logException
import com.dorderio.core.util.withWebView

import kotlin.math.max

/**
 * Palette generation from a snapshot of the editor is expensive, so it only runs when the design has image layers;
 * otherwise only the fill and stroke colors of the layers are shown
 */
class CollectColorsCallback(private val activity: DesignEditorActivity) : (List<EditorElement>) -> Unit {

    override fun invoke(layers: List<EditorElement>) {
        var hasBitmaps = false
        // Keeps first-seen order; duplicates are kept out by a linear `in` check before each add.
        val includedPalette = arrayListOf<Int>()

        fun collectElementColors(element: EditorElement) {
            element.fillColor?.takeIf { it.isNotEmpty() }?.let {
                parseColor(6, it)?.takeIf { it != Color.TRANSPARENT && it !in includedPalette }?.let {
                    includedPalette.add(it)
                }
            }

            // A stroke counts only if its color is non-empty, its opacity is above zero and its
            // width is above zero; a null width counts as zero, so the stroke is skipped.
            element.strokeColor?.takeIf { it.isNotEmpty() && element.strokeOpacity > 0f && (element.strokeWidth ?: 0f) > 0f }?.let {
                parseColor(6, it)?.takeIf { it != Color.TRANSPARENT && it !in includedPalette }?.let {
                    includedPalette.add(it)
                }
            }

            // One element with a non-empty url is enough to switch to the snapshot path.
            if (element.url?.isNotEmpty() == true)
                hasBitmaps = true
        }

        for (layer in layers) {
            collectElementColors(layer)

            // Only one level of vector shapes is visited; the shapes' own vectorShapes are not
            // read.
            layer.vectorShapes?.forEach { shape ->
                collectElementColors(shape)
            }
        }

        if (!hasBitmaps) {
            // Without images, the event carries no extraData.
            Event("cmdShowColors", includedPalette).send(0L)
        } else {
            // If there is no web view, no event is sent at all.
            activity.webView?.let { wv ->
                val bitmap = try {
                    // Allocation can throw, for example with a zero width or height or when memory
                    // runs out; the error is logged and the bitmap stays null.
                    Bitmap.createBitmap(wv.width, wv.height, Bitmap.Config.ARGB_8888)
                } catch (t: Throwable) {
                    logException(t)
                    null
                }

                val canvas = if (bitmap != null) Canvas(bitmap) else null

                // Lays the view out again with its current bounds before drawing it into the
                // canvas.
                wv.layout(wv.left, wv.top, wv.right, wv.bottom)
                canvas?.let(wv::draw)

                val backgroundColor = resolveColor(R.color.editor_background, wv)

                // If the bitmap could not be made, no colors event is sent.
                if (bitmap != null && canvas != null) {
                    wv.launchOnView {
                        // resizeBitmapArea(-1) turns off Palette's downscaling. The color count
                        // shrinks as more colors are collected, down to a floor of 25: 10
                        // collected gives 40, and 30 collected gives 25.
                        val palette = Palette
                            .from(bitmap)
                            .resizeBitmapArea(-1)
                            .maximumColorCount(max(25, 50 - includedPalette.size))
                            .addFilter(PaletteColorFilter(backgroundColor, includedPalette))
                            .generate()
                        // The named swatches come first, in this fixed order, and each is added
                        // only if Palette found it.
                        val suggestedPalette = mutableListOf<Int>()
                        palette.vibrantSwatch?.rgb?.let { suggestedPalette.add(it) }
                        palette.lightVibrantSwatch?.rgb?.let { suggestedPalette.add(it) }
                        palette.darkVibrantSwatch?.rgb?.let { suggestedPalette.add(it) }
                        palette.mutedSwatch?.rgb?.let { suggestedPalette.add(it) }
                        palette.lightMutedSwatch?.rgb?.let { suggestedPalette.add(it) }
                        palette.darkMutedSwatch?.rgb?.let { suggestedPalette.add(it) }

                        // The remaining swatches follow, most common first, and any rgb already in
                        // the list is skipped.
                        palette.swatches
                            .asSequence()
                            .sortedWith(PopulationComparator)
                            .filterNot { it.rgb in suggestedPalette }
                            .forEach { suggestedPalette.add(it.rgb) }

                        withWebView {
                            Event(
                                command = "cmdShowColors",
                                data = includedPalette,
                                extraData = suggestedPalette
                            ).send(0L)
                        }

                        // The bitmap is recycled only after palette generation and the send have
                        // finished in this coroutine.
                        bitmap.recycle()
                    }
                }
            }
        }
    }
}
