/*
 * Checks DrawableSticker with real bitmaps in two cases: replacing its picture with a smaller one,
 * and an SVG edit that leaves a file that can't be shown. The first test sets a crop and a
 * translation, then maps the sticker's bounds through its matrix. It then swaps in a half-size
 * picture and compares the crop, the media size and the shown rectangle. The second test puts an
 * SVG sticker into a StickerView in a live activity, runs modifySvg, and polls until a toast
 * appears.
 */
package com.dorderio.app.widget.stickerView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import com.dorderio.app.Screen
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.core.activity.ContainerActivity
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Stickers on the sticker layer: a new picture keeps the sticker's size, a broken SVG is told. */
@RunWith(RobolectricTestRunner::class)
class DrawableStickerTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun bitmap(width: Int, height: Int) =
        BitmapDrawable(context.resources, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))

    /**
     * Maps the sticker's own width and height through its matrix, giving the rectangle it covers
     * on the view.
     */
    private fun shownRect(sticker: Sticker) =
        RectF(0f, 0f, sticker.width.toFloat(), sticker.height.toFloat()).also { sticker.matrix.mapRect(it) }

    @Test
    fun aSmallerPictureKeepsTheStickersSizeAndCropOnTheView() {
        val media = Media().apply { size = Size(200f, 100f) }
        val sticker = DrawableSticker(bitmap(200, 100), media)
        sticker.cropRect = Rect(100, 0, 200, 100)
        // invalidate runs after the crop is set and before the translation, so before captures the
        // sticker with both applied.
        sticker.invalidate(null, null)
        sticker.matrix.setTranslate(10f, 20f)
        val before = shownRect(sticker)

        // Worked numbers: the picture halves from 200x100 to 100x50. The crop Rect(100, 0, 200,
        // 100) must scale to Rect(50, 0, 100, 50) and media.size must become 100x50. The shown
        // width and height must stay as they were, within 0.01.
        sticker.replaceDrawable(bitmap(100, 50), false)

        assertEquals(Rect(50, 0, 100, 50), sticker.cropRect)
        assertEquals(Size(100f, 50f), media.size)
        val after = shownRect(sticker)
        assertEquals(before.width(), after.width(), 0.01f)
        assertEquals(before.height(), after.height(), 0.01f)
    }

    @Test
    fun anSvgEditThatBreaksTheFileIsToldAndTheStickerKeepsItsPicture() {
        val host = Robolectric.buildActivity(ContainerActivity::class.java,
            Screen.BLANK.toIntent().setClass(context, ContainerActivity::class.java)).setup().get()
        val view = StickerView(host)
        val file = File(context.cacheDir, "sticker.svg")
        file.writeText("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"50\"></svg>")
        val media = Media().apply { size = Size(100f, 50f); fileUrl = file.path }
        val sticker = DrawableSticker(bitmap(100, 50), media, DrawableSticker.Type.SVG)
        view.stickers.add(sticker)

        // The lambda replaces the file's content with a bare group element, which is expected to
        // fail when the sticker tries to show it.
        sticker.modifySvg(view, false, null) { "<g></g>" }
        // Up to 600 tries of 25 ms, about 15 s. Each try runs pending main-looper work and stops
        // once any toast text exists.
        for (attempt in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(25)
        }

        assertEquals(context.getString(R.string.svg_could_not_be_shown), ShadowToast.getTextOfLatestToast())
        // A width of 100 shows the sticker kept its original picture size after the failed edit.
        assertEquals(100, sticker.width)
    }
}
