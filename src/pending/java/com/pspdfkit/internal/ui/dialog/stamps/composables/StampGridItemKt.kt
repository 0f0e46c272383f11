/*
 * Renders one stamp picker entry as a preview image inside a Box. Items that have an appearance
 * stream generator, or no bitmap, are drawn through a StampAnnotationDrawable, and a generator's
 * asynchronous render then replaces that first image. Items with only a bitmap show it scaled to
 * the item's default PDF size. Every path writes the same remembered previewBitmap state, and the
 * Image is drawn only once that state is non-null.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.annotation.SuppressLint
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampAnnotationDrawable
import com.pspdfkit.internal.utilities.ViewUtils
import fd.c_2

@SuppressLint("CheckResult")
@Composable
internal fun StampGridItem(
    modifier: Modifier,
    item: StampPickerItem
) {
    val context = LocalContext.current
    // Remembered so the preview survives recomposition, and so the asynchronous subscription can
    // update the image after it arrives.
    var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        when {
            // A generator takes priority even when a bitmap also exists, and an item without a
            // bitmap has nothing else to show.
            item.appearanceStreamGenerator != null || item.bitmap == null -> {
                val stampAnnotation = item.createStampAnnotation(0)
                val drawable = StampAnnotationDrawable(context, stampAnnotation)

                // Set the proper size for the drawable so the bounding box is displayed correctly.
                val boundingBox = stampAnnotation.boundingBox
                // Orders the rectangle's edges so that width() and height() are not negative
                // before they are converted to pixel sizes.
                boundingBox.sort()
                drawable.setSize(
                    ViewUtils.dpToPxFloat(context, boundingBox.width()).toInt(),
                    ViewUtils.dpToPxFloat(context, boundingBox.height()).toInt()
                )

                // Keyed on item, so a new item disposes the previous subscription and renders
                // again, while recompositions with the same item do not.
                DisposableEffect(item) {
                    // Shows a synchronous rendering straight away, so the cell is not empty while
                    // the generator's render is still running.
                    previewBitmap = drawable.toBitmap().asImageBitmap().asAndroidBitmap()

                    // Stays null when there is no generator, and then onDispose has nothing to
                    // cancel.
                    val disposable = item.appearanceStreamGenerator?.let {
                        item.renderAppearanceStreamToBitmapAsync(context)
                            .observeOn(c_2.g())
                            .subscribe { bitmap -> previewBitmap = bitmap }
                    }
                    onDispose { disposable?.dispose() }
                }
            }
            else -> {
                item.bitmap?.let { defaultBitmap ->
                    val stampBitmap = remember(item, defaultBitmap) {
                        // Scaled to the default PDF size read as pixels without filtering, so a
                        // 200 by 100 item gives a 200 by 100 pixel bitmap, recomputed only when
                        // item or bitmap changes.
                        Bitmap.createScaledBitmap(
                            defaultBitmap,
                            item.defaultPdfWidth.toInt(),
                            item.defaultPdfHeight.toInt(),
                            false
                        )
                    }
                    previewBitmap = stampBitmap
                }
            }
        }

        previewBitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = item.title,
                contentScale = ContentScale.Fit
            )
        }
    }
}
