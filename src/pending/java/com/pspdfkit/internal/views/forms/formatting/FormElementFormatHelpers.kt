package com.pspdfkit.internal.views.forms.formatting

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.text.InputType
import android.view.inputmethod.EditorInfo
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.forms.getInputFormat

private fun getSpellCheckInputFlags(isSpellCheckEnabled: Boolean): Int {
    return if (isSpellCheckEnabled) InputType.TYPE_TEXT_FLAG_AUTO_CORRECT else InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
}

/**
 * Returns true for `number` inputs when the default input method is one of the Samsung keyboards checked below
 * (the older Samsung keypad only below Android O).
 */
internal fun TextInputFormat.isNumericKeyboardActive(contentResolver: ContentResolver): Boolean {
    if (this != TextInputFormat.NUMBER) {
        // Custom keyboard check only applies to numerical keyboard input.
        return false
    }

    // If no default is set this is null, matches neither id, and false is returned.
    val inputMethodId = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && "com.sec.android.inputmethod/.SamsungKeypad" == inputMethodId) {
        return true
    }
    if ("com.samsung.android.honeyboard/.service.HoneyBoardService" == inputMethodId) {
        return true
    }

    return false
}

/**
 * Password fields get NO_SUGGESTIONS on top of whichever spell check flag was chosen.
 */
internal fun TextFormElement.getTextInputType(contentResolver: ContentResolver): Int {
    var inputType = getSpellCheckInputFlags(isSpellCheckEnabled)
    if (this.isMultiLine) {
        inputType = inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }
    if (this.isPassword) {
        inputType = inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }
    return inputType or inputFormat.getInputTypeForFormat(contentResolver)
}

internal fun ComboBoxFormElement.getComboBoxInputType(contentResolver: ContentResolver): Int {
    val inputType = getSpellCheckInputFlags(isSpellCheckEnabled)
    val inputFormat = getInputFormat()
    return inputType or inputFormat.getInputTypeForFormat(contentResolver)
}

private fun TextInputFormat.getInputTypeForFormat(contentResolver: ContentResolver): Int {
    return when {
        // Must come before the NUMBER branch, because these keyboards also have NUMBER format and
        // would otherwise get the numeric class instead of plain text.
        this.isNumericKeyboardActive(contentResolver) -> EditorInfo.TYPE_CLASS_TEXT
        this == TextInputFormat.NUMBER -> EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL
        else -> EditorInfo.TYPE_CLASS_TEXT
    }
}

/**
 * Converts a PDF date format, which uses `m` for months, `M` for minutes and `tt` for AM/PM, to a format
 * using `M` for months, `m` for minutes and `a` for AM/PM.
 */
internal fun convertDateFormat(pdfDateFormat: String): String {
    // Swapping one character at a time keeps M and m from overwriting each other. "mm/dd HH:MM tt"
    // becomes "MM/dd HH:mm a".
    return pdfDateFormat.map {
        when (it) {
            'M' -> 'm'
            'm' -> 'M'
            else -> it
        }
    }.joinToString("").replace("tt", "a")
}
