package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

/** A collapsing toolbar that tells its listener each time its scrims come or go, that is when it collapses or opens. */
open class CollapsingToolbarLayoutWithScrimListener @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {
    private var scrimListener: ((Boolean) -> Unit)? = null
    private var scrimsShown = false

    /** [listener] gets true when the scrims show, false when they hide. */
    fun setScrimListener(listener: ((Boolean) -> Unit)?) {
        scrimListener = listener
    }

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)
        if (shown != scrimsShown) {
            scrimsShown = shown
            scrimListener?.invoke(shown)
        }
    }
}
