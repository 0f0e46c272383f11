package com.dorderio.core.util

import android.graphics.Bitmap
import com.squareup.picasso.Picasso
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The bounds that the page previews and the viewer give Picasso, with Android's own image decoding. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PicassoRequestsTest {

    @Test
    fun anImageResizedWithinBothBoundsKeepsItsShape() {
        val context = RuntimeEnvironment.getApplication()
        val wide = File(context.cacheDir, "wide.png")
        wide.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val request = Picasso.with(context).load(wide)
        request.resizeWithin(100, 100)
        var image: Bitmap? = null
        // Picasso loads synchronously only off the main thread
        Thread { image = request.get() }.apply { start() }.join()
        assertEquals(100 to 50, image!!.width to image!!.height)
    }
}
