/*
 * Shows a drawable resource in Compose by wrapping the core ImageView in an AndroidView, with
 * padding and scale type taken from ImageParams and applied once when the view is built.
 */
package com.dorderio.app.ui.compose.components

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.dorderio.core.util.setPadding
import com.dorderio.core.view.ImageView

@Composable
fun CoreImage(
    modifier: Modifier = Modifier,
    @DrawableRes
    iconId: Int,
    params: ImageParams = ImageParams()
) {
    // The factory only runs once per view, so a new view is created whenever the inputs change
    key(iconId, params) {
        AndroidView(
            modifier = modifier,
            factory = remember(params, iconId) {
                { context: Context ->
                    ImageView(context).apply {
                        setPadding(params.padding)
                        scaleType = params.scaleType
                        // No update lambda is passed to AndroidView, so these settings are never
                        // reapplied in place; changed inputs take effect only through the
                        // surrounding key.
                        setImageResource(iconId)
                    }
                }
            }
        )
    }
}
