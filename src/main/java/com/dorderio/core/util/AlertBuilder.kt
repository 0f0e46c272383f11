/*
 * Wraps an AlertDialog.Builder: each property setter keeps the value and passes it straight to the
 * builder, and the button, list and cancel methods hand their lambdas on to it. Nothing is shown
 * until build or show is called. The display extensions check the activity behind the context
 * first, so a dialog is never shown over an activity that is finishing or destroyed.
 */
package com.dorderio.core.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.base.findActivity

/** Collects an alert's title, message, view and buttons, then builds or shows it. */
class AlertBuilder(val ctx: Context) {
    /**
     * Every setting goes here at once, so a later setting changes only the dialogs built or shown
     * after it.
     */
    private val builder = AlertDialog.Builder(ctx)

    var title: CharSequence? = null
        set(value) {
            // The builder has no getters, so the field keeps the value for reading back.
            field = value
            builder.setTitle(value)
        }

    var message: CharSequence? = null
        set(value) {
            field = value
            builder.setMessage(value)
        }

    var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    var customView: View? = null
        set(value) {
            field = value
            builder.setView(value)
        }

    /**
     * A JvmName is needed because this method and the customView setter would otherwise have the
     * same JVM signature.
     */
    @JvmName("applyCustomView")
    fun setCustomView(view: View) {
        customView = view
    }

    fun positiveButton(text: CharSequence, onClicked: (DialogInterface) -> Unit) {
        // The builder's index of the button pressed is dropped, so the handler gets only the
        // dialog.
        builder.setPositiveButton(text) { dialog, _ -> onClicked(dialog) }
    }

    fun positiveButton(textRes: Int, onClicked: (DialogInterface) -> Unit) = positiveButton(ctx.getString(textRes), onClicked)

    fun negativeButton(text: CharSequence, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(text) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(textRes: Int, onClicked: (DialogInterface) -> Unit) = negativeButton(ctx.getString(textRes), onClicked)

    fun neutralPressed(text: CharSequence, onClicked: (DialogInterface) -> Unit) {
        builder.setNeutralButton(text) { dialog, _ -> onClicked(dialog) }
    }

    fun neutralPressed(textRes: Int, onClicked: (DialogInterface) -> Unit) = neutralPressed(ctx.getString(textRes), onClicked)

    /**
     * The array keeps the list's order, so the index that the handler gets is the index in items.
     */
    fun items(items: List<CharSequence>, onItemSelected: (DialogInterface, Int) -> Unit) {
        builder.setItems(items.toTypedArray()) { dialog, which -> onItemSelected(dialog, which) }
    }

    fun onCancelled(handler: (DialogInterface) -> Unit) {
        builder.setOnCancelListener(handler)
    }

    fun build(): AlertDialog = builder.create()

    fun show(): AlertDialog = builder.show()
}

fun AlertBuilder.cancelButton(onClicked: (DialogInterface) -> Unit) = negativeButton(android.R.string.cancel, onClicked)

/**
 * A context with no activity behind it counts as able to show a dialog.
 */
private fun Context.canShowDialog(): Boolean {
    val activity: Activity? = findActivity()
    return activity == null || (!activity.isFinishing && !activity.isDestroyed)
}

/** Shows the alert unless its activity is gone; the dialog shown, or null. */
fun AlertBuilder.display(): AlertDialog? = if (ctx.canShowDialog()) show() else null

/** Shows this dialog unless its activity is gone. */
fun Dialog.display() {
    if (context.canShowDialog()) show()
}

fun AlertBuilder.yesButton(onClicked: (DialogInterface) -> Unit) = positiveButton(android.R.string.ok, onClicked)
