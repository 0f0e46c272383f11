package com.pspdfkit.internal.views.forms

import android.graphics.Rect
import android.text.DynamicLayout
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint

/**
 * Trims typed text from its end until the field's whole text still fits, measured at the size
 * computeTextSize picks for that text.
 */
internal class TextSizeFitFilter(private val textView: FormTextView) : InputFilter {

    /**
     * Reused on every call so measuring does not allocate a new Rect per keystroke.
     */
    private val bounds = Rect()

    /**
     * Filters the entered text, and makes sure that it doesn't overflow EditText boundaries by applying
     * [FormTextView.computeTextSize] on the entered text and checking its bounds width – if the textview is single line
     * ([FormTextView.getMaxLines] returns 1) – or [DynamicLayout]'s height – if textview is multiline.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // For multiline fields, a SpannableStringBuilder is used to measure how tall the text becomes
        // if passed text is inserted, and text is removed from its end until it fits,
        // or until all of passed text is removed.
        val input = source.subSequence(start, end)
        var result = input
        // A copy, so setting textSize while measuring never changes the paint the view draws with.
        val paint = TextPaint()
        paint.set(textView.paint)
        if (textView.maxLines == 1) {
            // If textview is single line, we only check if text bounds width is smaller than available
            // width for text.
            val availableTextWidth = textView.width - textView.paddingLeft - textView.paddingRight
            // If not even one character fits, result ends up empty and the whole insertion is
            // rejected. A pure deletion has empty input and is accepted unchanged.
            while (result.isNotEmpty()) {
                // Apply edited text to the dest text.
                val editedText = dest.replaceRange(dstart, dend, result).toString()
                // Compute optimal text size.
                paint.textSize = textView.computeTextSize(editedText)
                // Fetch text bounds.
                paint.getTextBounds(editedText, 0, editedText.length, bounds)
                // Check if text bounds fit within available text space.
                if (bounds.width() < availableTextWidth) {
                    // If it fits, allow it.
                    break
                }
                // If it doesn't, remove last character from result text, and compute text bounds again.
                result = result.dropLast(1)
            }
        } else {
            // Available text height to test against.
            val availableTextHeight = textView.height - textView.paddingBottom - textView.paddingTop
            // Apply edited text to editable builder.
            val editable = SpannableStringBuilder(dest.replaceRange(dstart, dend, result))
            // Without a layout the input is accepted unchanged.
            val destLayout = textView.layout ?: return null
            // Create DynamicLayout based on already measured and laid out Layout of current Spanned.
            val layout = DynamicLayout(editable, paint, destLayout.width, destLayout.alignment, destLayout.spacingMultiplier, destLayout.spacingAdd, false)
            // DynamicLayout reflows as editable changes, so lineCount and height follow each
            // replace without building a new layout.
            while (result.isNotEmpty()) {
                // Compute optimal text size for current text.
                paint.textSize = textView.computeTextSize(editable.toString())
                // If text fits on a single line, or if text height fits within textview height,
                // allow current characters.
                if (layout.lineCount == 1 || layout.height < availableTextHeight) {
                    // A single line is always accepted, even if it is taller than the available
                    // height.
                    break
                }

                // Otherwise, drop 1 character from the end of string, and check if text height changes and fits in again.
                result = result.dropLast(1)
                // The edit is rebuilt from dest each time, so only the inserted text loses
                // characters and the existing text is never trimmed.
                editable.replace(0, editable.length, dest.replaceRange(dstart, dend, result))
            }
        }

        // Finally, after all this manual checking, if result is the same as passed input
        // text, return null to accept entire input,
        if (result == input) {
            // Returning null keeps the original source, including its spans, rather than a plain
            // copy.
            return null
        }
        // otherwise, return modified result.
        return result
    }
}
