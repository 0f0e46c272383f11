package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.internal.forms.validateChoice

/**
 * Input filter responsible for not allowing text that doesn't match [ComboBoxFormElement] formatting to be entered
 * into a combo box.
 */
internal class ComboBoxInputFilter(private val comboBox: ComboBoxFormElement) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val inputText = source.subSequence(start, end).toString()
        // The full field text as it would read after this edit.
        val resultingText = dest.toString().replaceRange(dstart, dend, inputText).toString()

        val formattedResult = comboBox.validateChoice(resultingText).result()
        // A null result means validation failed. The edit is then dropped and the field keeps its
        // old text.
        if (formattedResult != null) {
            // If validation reformats the text, it goes into customText, and the typed edit is
            // replaced by the old range, so it changes nothing.
            if (formattedResult == resultingText) {
                // Let the system handle the edit, if the result is formatted as we wanted it.
                return null
            } else {
                // If the input isn't formatted correctly, update the form's text manually.
                comboBox.customText = formattedResult
            }
        }
        // Input was consumed - return back text from the replaced range.
        return dest.subSequence(dstart, dend)
    }
}
