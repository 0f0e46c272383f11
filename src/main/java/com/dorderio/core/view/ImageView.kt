package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet

/** The program's image view, inflated from its layouts and made in code. */
open class ImageView : androidx.appcompat.widget.AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
