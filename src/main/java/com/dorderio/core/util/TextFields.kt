package com.dorderio.core.util

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import com.dorderio.core.base.string
import com.google.android.material.textfield.TextInputLayout

/** The text shown, as a string. */
val TextView.textString: String get() = text?.toString().orEmpty()

fun TextView.textString(): String = textString

val TextView.textOf: String get() = textString

fun TextView.textValue(): String = textString

fun TextView.stringValue(): String = textString

fun TextView.text(): String = textString

/** The text shown, or null when there is none. */
val TextView.textOrNull: String? get() = textString.takeIf { it.isNotEmpty() }

fun TextView.setTextResource(@StringRes res: Int) = setText(res)

fun TextView.setTextRes(@StringRes res: Int) = setText(res)

/** Calls [block] with the text and its change, on each change of the text. */
fun TextView.onTextChanged(block: (CharSequence, Int, Int, Int) -> Unit): TextWatcher {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = block(s ?: "", start, before, count)

        override fun afterTextChanged(s: Editable?) {}
    }
    addTextChangedListener(watcher)
    return watcher
}

/** Calls [block] when the keyboard's action key, or enter, is pressed in this field. */
fun TextView.onSubmit(block: () -> Unit) {
    setOnEditorActionListener { _, actionId, event ->
        val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH ||
            actionId == EditorInfo.IME_ACTION_SEND || enter) {
            block()
            true
        } else false
    }
}

fun TextView.onEditorDone(block: () -> Unit) = onSubmit(block)

fun TextView.setOnImeDone(block: () -> Unit) = onSubmit(block)

/** Shows the error [res] on this field, in its TextInputLayout when it has one. */
fun EditText.showFieldError(@StringRes res: Int) = showFieldError(string(res))

fun EditText.showFieldError(message: CharSequence) {
    val layout = parent?.parent as? TextInputLayout ?: parent as? TextInputLayout
    if (layout != null) layout.error = message else error = message
    requestFocus()
}

/** Lets the user type in this field, or not. */
fun EditText.setInputEnabled(enabled: Boolean) {
    isEnabled = enabled
    isFocusable = enabled
    isFocusableInTouchMode = enabled
}

/** Puts the cursor back at the start of the text, with nothing selected. */
fun EditText.resetSelection() = setSelection(0)

/** Shows [iconId] before the text; 0 shows none. */
fun TextView.setIconStart(iconId: Int) = setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0)

fun TextView.setCompoundIcon(icon: android.graphics.drawable.Drawable?) = setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)

fun TextView.onEnterDone(block: () -> Unit) = onSubmit(block)

fun TextView.onDone(block: () -> Unit) = onSubmit(block)

/**
 * Hands each new text to [block]; the text that it returns replaces the one typed, and null leaves it
 * as it is.
 */
fun EditText.onTextChange(block: (String) -> String?): TextWatcher {
    val watcher = object : TextWatcher {
        var replacing = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (replacing || s == null) return
            val text = s.toString()
            val result = block(text) ?: return
            if (result != text) {
                replacing = true
                s.replace(0, s.length, result)
                replacing = false
            }
        }
    }
    addTextChangedListener(watcher)
    return watcher
}

/** Shows at most [lines] lines of text, ending in an ellipsis when there is more. */
fun TextView.limitLines(lines: Int) {
    maxLines = lines
    ellipsize = android.text.TextUtils.TruncateAt.END
}

/** This HTML as styled text. */
fun String.parseHtml(): android.text.Spanned = com.dorderio.core.base.fromHtml(this)

/** Shows [message] in this dialog, from any thread. */
fun android.app.AlertDialog.updateMessage(message: CharSequence) = uiThread { setMessage(message) }

/** Drops the locked look of a text: the tint of its icons becomes [tint] (none when null). */
fun TextView.disableAppearanceTint(tint: android.content.res.ColorStateList?) =
    androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(this, tint)
