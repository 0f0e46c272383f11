package com.dorderio.core.util

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.dorderio.core.base.dp
import com.google.android.material.textfield.TextInputLayout

/**
 * Asks for a line of text under the title [titleRes], with the hint [hintRes] and [text] filled in.
 * OK passes the text to [onOk]: null closes the dialog, a string resource stays open showing it as the
 * field's error.
 */
fun Context.showTextInputDialog(
    @StringRes titleRes: Int,
    @StringRes hintRes: Int,
    text: String? = null,
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    onOk: (String) -> Int?
): AlertDialog? {
    val layout = TextInputLayout(this).apply { hint = getString(hintRes) }
    val field = com.dorderio.core.view.TextInputEditText(layout.context).apply {
        this.inputType = if ((inputType and InputType.TYPE_MASK_CLASS) == 0) InputType.TYPE_CLASS_TEXT or inputType else inputType
        setText(text)
        text?.let { setSelection(it.length) }
    }
    layout.addView(field)
    val frame = FrameLayout(this).apply {
        setPadding(dp(24), dp(8), dp(24), 0)
        addView(layout)
    }

    val dialog = alertCompat(null as CharSequence?, getString(titleRes)) {
        setCustomView(frame)
        positiveButton(android.R.string.ok) { }
        cancelButton { }
    }.display() ?: return null

    // Set after showing, so that a failed check keeps the dialog open.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
        val error = onOk(field.textString.trim())
        if (error == null) dialog.dismiss() else layout.error = getString(error)
    }
    return dialog
}

fun Fragment.showTextInputDialog(
    @StringRes titleRes: Int,
    @StringRes hintRes: Int,
    text: String? = null,
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    onOk: (String) -> Int?
): AlertDialog? = context?.showTextInputDialog(titleRes, hintRes, text, inputType, onOk)

fun showEditTextDialog(
    fragment: Fragment,
    @StringRes titleRes: Int,
    @StringRes etHint: Int,
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    onOk: (String) -> Int?
): AlertDialog? = fragment.showTextInputDialog(titleRes, etHint, null, inputType, onOk)

/**
 * Shows [messageRes] under [titleRes] with a switch labelled [switchRes], first set to [checked].
 * [customize] adds the buttons; [onChanged] gets each new setting of the switch.
 */
fun showToggleAlert(
    context: Context,
    @StringRes titleRes: Int,
    @StringRes switchRes: Int,
    @StringRes messageRes: Int,
    checked: Boolean,
    customize: (AlertBuilder) -> Unit,
    onChanged: (Boolean) -> Unit
): AlertDialog? {
    val switch = SwitchCompat(context).apply {
        setText(switchRes)
        isChecked = checked
        setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean -> onChanged(isChecked) }
    }
    val frame = FrameLayout(context).apply {
        setPadding(dp(24), dp(8), dp(24), 0)
        addView(switch)
    }
    return context.alertCompat(context.getString(messageRes), context.getString(titleRes)) {
        setCustomView(frame)
        customize(this)
    }.display()
}
