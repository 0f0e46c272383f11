package com.dorderio.core.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/** Passes the editable text to [block] after each change, so it can change it further. */
fun TextView.afterTextChanged(block: (Editable) -> Unit): TextWatcher {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable) = block(s)
    }
    addTextChangedListener(watcher)
    return watcher
}

/** Passes each change to [block]: the text, where it changed, and how many characters went and came. */
fun TextView.doOnTextChanged(block: (CharSequence?, Int, Int, Int) -> Unit): TextWatcher {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = block(s, start, before, count)
        override fun afterTextChanged(s: Editable) = Unit
    }
    addTextChangedListener(watcher)
    return watcher
}

/**
 * Puts each text typed through [filter]: what it gives in place of the text replaces it, and a
 * null leaves the text as typed.
 */
fun TextView.filterText(filter: (String) -> String?): TextWatcher = afterTextChanged { editable ->
    val text = editable.toString()
    val filtered = filter(text)
    if (filtered != null && filtered != text) editable.replace(0, editable.length, filtered)
}
