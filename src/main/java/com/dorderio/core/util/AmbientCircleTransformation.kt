/*
 * Extracts a palette from each bitmap, posts the chosen ambiance colour to the listener on the UI
 * thread, then returns the parent transformation's result.
 */
package com.dorderio.core.util

import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import com.dorderio.core.base.runOnUi

class AmbientCircleTransformation(
        key: String,
        val fallbackColor: Int,
        val ambiance: Ambiance,
        listener: (argbColor: Int) -> Unit
) : CircleTransformation(key) {
    val listener = listener

    override fun transform(source: Bitmap): Bitmap {
        val palette = Palette.Builder(source).generate()
        // Choices 1 to 4 are tried in order and the first non-null wins; fallbackColor is used
        // only when all four are null.
        val color = ambiance.pickSwatch(palette, 1) ?: ambiance.pickSwatch(palette, 2) ?: ambiance.pickSwatch(palette, 3) ?: ambiance.pickSwatch(palette, 4) ?: fallbackColor

        // The listener is called on the UI thread.
        runOnUi(0) {
            listener(color)
        }

        return super.transform(source)
    }
}
