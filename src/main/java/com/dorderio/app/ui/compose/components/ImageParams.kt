package com.dorderio.app.ui.compose.components

import android.widget.ImageView

/** How [CoreImage] shows its drawable: the padding around it, in pixels, and its scale type. */
data class ImageParams(
    val padding: Int = 0,
    val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
)
