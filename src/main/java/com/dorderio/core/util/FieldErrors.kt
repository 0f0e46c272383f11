package com.dorderio.core.util

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

private fun View.inputLayout(): TextInputLayout? {
    var parent = parent
    while (parent != null) {
        if (parent is TextInputLayout) return parent
        parent = parent.parent
    }
    return null
}

/** Takes the error off the field and off the input layout around it; true when one was shown. */
fun clearError(field: TextView): Boolean {
    val layout = field.inputLayout()
    val shown = field.error != null || layout?.error != null
    field.error = null
    if (layout?.error != null) layout.error = null
    return shown
}

fun TextView.clearFieldError(): Boolean = clearError(this)

object FieldErrors {
    /** Clears the errors of every field given; missing fields are skipped. */
    @JvmStatic
    fun clear(vararg fields: TextView?) = fields.forEach { it?.let(::clearError) }
}

object FormUtils {
    @JvmStatic
    fun resetErrors(vararg fields: TextView?) = FieldErrors.clear(*fields)
}

object EditTextUtils {
    /** Readies a search field: one line, a search key, which hides the keyboard and leaves the field. */
    @JvmStatic
    fun setUp(field: EditText) {
        field.setSingleLine()
        field.imeOptions = EditorInfo.IME_ACTION_SEARCH
        field.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                v.hideKeyboard()
                v.clearFocus()
                true
            } else false
        }
    }
}
