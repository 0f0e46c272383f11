package com.dorderio.core.util

import android.app.Activity
import com.dorderio.core.base.findActivity
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout

/** Shows the alert unless its activity is gone; the dialog shown, or null. */
fun AlertBuilder.showCompat(): AlertDialog? = display()

fun AlertBuilder.showDialog(): AlertDialog? = display()

fun AlertBuilder.showSafely(): AlertDialog? = display()

/** Shows this dialog unless its activity is gone; the dialog shown, or null. */
fun android.app.Dialog.showSafely(): android.app.Dialog? = if (context.findActivity()?.let { it.isFinishing || it.isDestroyed } == true) null else also { it.show() }

fun AlertBuilder.showAlertCompat(): AlertDialog? = display()

fun AlertBuilder.showOrApply(): AlertDialog? = display()

fun show(builder: AlertBuilder?): AlertDialog? = builder?.display()

fun Activity.showDialog(builder: AlertBuilder?): AlertDialog? = builder?.display()

/** Shows the alert and tags its buttons with the keys given, by which tests and tours find them. */
fun AlertBuilder.showWithKeys(positiveKey: String?, negativeKey: String? = null, neutralKey: String? = null): AlertDialog? =
    display()?.also {
        it.getButton(DialogInterface.BUTTON_POSITIVE)?.tag = positiveKey
        it.getButton(DialogInterface.BUTTON_NEGATIVE)?.tag = negativeKey
        it.getButton(DialogInterface.BUTTON_NEUTRAL)?.tag = neutralKey
    }

fun AlertBuilder.showAlert(positiveKey: String?, negativeTestKey: String? = null): AlertDialog? = showWithKeys(positiveKey, negativeTestKey)

/** A "No" button, which closes the alert after [onClicked]. */
fun AlertBuilder.noButton(onClicked: (DialogInterface) -> Unit) = negativeButton(android.R.string.no, onClicked)

/** A list of [items] under [title]; [onItemSelected] gets the index tapped. */
fun Context.listDialog(title: CharSequence?, items: List<CharSequence>, onItemSelected: (Int) -> Unit): AlertBuilder =
    build(this, title, items, onItemSelected)

/**
 * Shows [message] as the error of [field], in its TextInputLayout when it has one, and focuses the
 * field when [focus] is true. True when the error shown changed.
 */
fun showError(field: EditText, message: CharSequence?, focus: Boolean): Boolean {
    val layout = field.parent?.parent as? TextInputLayout ?: field.parent as? TextInputLayout
    val changed = (layout?.error ?: field.error)?.toString() != message?.toString()
    if (layout != null) layout.error = message else field.error = message
    if (focus) field.requestFocus()
    return changed
}

fun EditText.showError(@StringRes res: Int) = showFieldError(res)

/** Puts [text] on the clipboard, labelled with [labelRes], and tells the user so ([noticeRes]). */
fun Activity.showDialog(@StringRes noticeRes: Int, @StringRes labelRes: Int, text: CharSequence) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
    clipboard.setPrimaryClip(android.content.ClipData.newPlainText(getString(labelRes), text))
    toast(noticeRes)
}
