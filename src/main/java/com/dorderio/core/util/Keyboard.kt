package com.dorderio.core.util

import android.content.Context
import android.hardware.input.InputManager
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Closes the soft keyboard that this view's window shows. */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(windowToken, 0)
}

/** The service of the device's input hardware: keyboards, mice and other pointers. */
val Context.inputManager: InputManager get() = getSystemService(Context.INPUT_SERVICE) as InputManager
