/*
 * Clears field errors, on the wrapping TextInputLayout when there is one, and skips null fields.
 */
package com.dorderio.core.util

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

/** Clears the errors shown on fields. */
object ViewErrors {
    fun clear(vararg fields: EditText?) {
        for (field in fields) {
            if (field == null) continue
            // The grandparent is tried first because the layout wraps its field in an inner frame.
            val layout = field.parent?.parent as? TextInputLayout ?: field.parent as? TextInputLayout
            if (layout != null) layout.error = null else field.error = null
        }
    }
}
