/*
 * Subclasses the PSPDFKit outline view only so that detach can call its protected
 * onDetachedFromWindow from outside.
 */
package com.dorderio.dynamic

import android.content.Context
import android.util.AttributeSet

class PdfOutlineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : com.pspdfkit.ui.PdfOutlineView(context, attrs, defStyleAttr, defStyleRes) {

    fun detach() {
        onDetachedFromWindow()
    }
}
