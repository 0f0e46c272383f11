package com.dorderio.app.utilities

import android.graphics.RectF
import android.graphics.drawable.Drawable

/** A drawable that draws only the part of itself inside [cropRect]; null draws it whole. */
abstract class CroppableDrawable : Drawable() {
    var cropRect: RectF? = null
}
