/*
 * Extends FixedVideoView and calls applyFocusable(false) during construction, so every constructor
 * overload generated by @JvmOverloads gets this setting.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import com.dorderio.core.util.applyFocusable

class NonFocusingVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FixedVideoView(context, attrs, defStyleAttr, defStyleRes) {

    init {
        applyFocusable(false)
    }

}
