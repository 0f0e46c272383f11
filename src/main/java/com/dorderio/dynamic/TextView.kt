/*
 * A LocalizedTextView that, on construction, applies a default font and then applyWhitelabel. It
 * also clears a selection on touch-down, selects the whole text when the selection goes negative,
 * and swaps accepted text colors for the custom accent. With no attrs, the default font is always
 * applied. With attrs, it is applied either before reading them, when alwaysApplyDefaultFontFirst
 * is true, or only when AppCompatTextView index 16 is unset.
 */
package com.dorderio.dynamic

import android.annotation.SuppressLint
import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.util.AttributeSet
import android.view.MotionEvent
import com.dorderio.core.base.customAccentColor
import com.dorderio.core.util.FontHelper
import com.dorderio.core.util.applyWhitelabel
import com.dorderio.core.util.shouldUseCustomColor
import com.dorderio.core.util.withAlpha
import com.pspdfkit.ui.LocalizedTextView

open class TextView : LocalizedTextView {
    /**
     * Subclasses may override this. It is read during construction, so an override must not depend
     * on the subclass's own initialized fields.
     */
    open val alwaysApplyDefaultFontFirst: Boolean
        get() = false

    constructor(context: Context) : super(context) {
        applyCustomFontAndWhitelabel(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyCustomFontAndWhitelabel(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyCustomFontAndWhitelabel(context, attrs, defStyleAttr)
    }

    @SuppressLint("PrivateResource", "CustomViewStyleable")
    private fun applyCustomFontAndWhitelabel(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) {
        if (attrs == null)
            applyDefaultFont()
        else {
            if (alwaysApplyDefaultFontFirst)
                applyDefaultFont()

            val ta = ctx.obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.AppCompatTextView, defStyleAttr, 0)

            // Fall back to the default font when the styled attributes leave this one unset
            if (!ta.hasValue(16) && !alwaysApplyDefaultFontFirst)
                applyDefaultFont()

            ta.recycle()
        }

        applyWhitelabel(ctx)
    }

    /**
     * This open function is called from the constructor, before any subclass property initializers
     * have run.
     */
    open fun applyDefaultFont() {
        FontHelper.applyDefaultFont(this)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only a new press on a non-empty selection resets the text; the event is still dispatched
        // normally afterwards.
        if (selectionStart != selectionEnd && event.actionMasked == MotionEvent.ACTION_DOWN) {
            val text = text
            setText(null)
            setText(text) // resetting the text clears the current selection
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // Negative indexes mean there is no selection. For Spannable text, the whole text is
        // selected instead and super is skipped for this call. Non-Spannable text falls through to
        // super.
        if (selStart < 0 || selEnd < 0) {
            if (text is Spannable) {
                val text = text!!
                Selection.setSelection(text as Spannable, 0, text.length)
                return
            }
        }
        super.onSelectionChanged(selStart, selEnd)
    }

    override fun setTextColor(color: Int) {
        context?.let { context ->
            customAccentColor(context)?.let { accent ->
                if (shouldUseCustomColor(accent, color)) {
                    // This takes the top byte of the ARGB value: 0x80FFFFFF gives 0x80 (128), so
                    // the accent keeps the half opacity that was requested.
                    val alpha = color shr 24 and 0xFF
                    super.setTextColor(withAlpha(accent, alpha))
                    return
                }
            }
        }

        super.setTextColor(color)
    }
}
