package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.forms.validateText

/**
 * Input filter responsible for not allowing text that doesn't match [TextFormElement] formatting to be entered
 * into the text field.
 */
internal class TextFormInputFilter(private val textElement: TextFormElement) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val inputText = source.subSequence(start, end).toString()
        // The text before the edit; the insertion and the deleted range are passed to validateText
        // separately.
        val resultingText = dest.toString()

        // The second argument is a length, so replacing positions 2 to 5 gives Range(2, 3).
        val deletionRange = Range(dstart, dend - dstart)
        val formattedResult = textElement.validateText(resultingText, inputText, deletionRange, false).result()

        // When validation fails, the old range is returned below, so the edit is dropped.
        if (formattedResult != null) {
            // Compared with the plain result of the edit; any difference means the formatter
            // changed it.
            if (formattedResult == dest.replaceRange(dstart, dend, inputText).toString()) {
                // Let the system handle the edit, if the result is formatted as we wanted it.
                return null
            } else {
                // If the input isn't formatted correctly, update the form's text manually.
                textElement.text = formattedResult
            }
        }
        // Input was consumed - return back text from the replaced range.
        return dest.subSequence(dstart, dend)
    }
}
