package com.dorderio.core.util

import android.text.Editable
import android.text.TextWatcher

/** Hands each text, once changed, to [onChanged]. */
open class SimpleTextWatcher(private val onChanged: (Editable?) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = onChanged(s)
}

/** Hands each change of the text, with where it starts and how long it was and is, to [onChanged]. */
open class TextChangeWatcher(private val onChanged: (CharSequence?, Int, Int, Int) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onChanged(s, start, before, count)

    override fun afterTextChanged(s: Editable?) {}
}
