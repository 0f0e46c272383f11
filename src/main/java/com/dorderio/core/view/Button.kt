package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet

/** The program's button, with an icon beside its text. */
open class Button : com.google.android.material.button.MaterialButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
