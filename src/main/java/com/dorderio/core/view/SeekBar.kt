/*
 * Subclasses the AppCompat seek bar and keeps its three constructors, so both layouts and code can
 * build it.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet

/** The program's slider. */
open class SeekBar : androidx.appcompat.widget.AppCompatSeekBar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
