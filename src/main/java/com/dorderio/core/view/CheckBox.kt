package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet

/** The program's check box, inflated from its layouts and made in code. */
open class CheckBox : com.google.android.material.checkbox.MaterialCheckBox {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
