package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet

/** The program's text field inside a TextInputLayout, inflated from its layouts. */
open class TextInputEditText : com.google.android.material.textfield.TextInputEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
