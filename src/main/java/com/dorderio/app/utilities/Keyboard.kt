package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Puts the focus in [editText] and shows the soft keyboard for it. */
fun Activity.showKeyboard(editText: EditText) {
    editText.requestFocus()
    editText.post {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
