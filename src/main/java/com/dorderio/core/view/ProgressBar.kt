/*
 * Subclasses the platform progress bar and keeps its three constructors, so both layouts and code
 * can build it.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet

/** The program's progress bar. */
open class ProgressBar : android.widget.ProgressBar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
