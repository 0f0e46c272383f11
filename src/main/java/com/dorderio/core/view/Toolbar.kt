/*
 * An appcompat toolbar whose only change is to keep collapseActionView from throwing. The
 * constructors pass straight to the matching superclass ones, so the view works from XML or from
 * code.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet

import com.dorderio.core.util.Logger

import com.dorderio.core.base.activity

open class Toolbar : androidx.appcompat.widget.Toolbar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Any failure while collapsing is logged and the options menu is rebuilt instead of crashing
    final override fun collapseActionView() {
        try {
            super.collapseActionView()
        } catch (e: Throwable) {
            // The caught throwable is kept as the cause, so the log shows the real stack.
            Logger.error(Exception("Prevented crash inside collapseActionView", e))
            (context?.activity)?.invalidateOptionsMenu()
        }
    }
}
