/*
 * All of these entry points lead to Context.alertCompat with a CharSequence message and title.
 * That function makes an AlertBuilder, sets the message and title when they are not null, and then
 * runs init. The Int overloads look up their strings with getString first. The Fragment overloads
 * use requireContext, so they throw when the fragment is not attached. Most calls return the
 * builder without showing it, and the caller shows it with display. alertWithButton is the only
 * one here that shows the dialog itself.
 */
package com.dorderio.core.util

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/** An alert with [message] and [title], set up further by [init]. */
fun Context.alertCompat(message: CharSequence?, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    AlertBuilder(this).apply {
        // Message and title are set before init runs, so init can still replace them.
        if (message != null) this.message = message
        if (title != null) this.title = title
        init?.invoke(this)
    }

/**
 * The title is looked up only when given; a null title id leaves the title unset.
 */
fun Context.alertCompat(message: Int, title: Int? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    alertCompat(getString(message), title?.let { getString(it) }, init)

/**
 * The cast sends the call to the CharSequence overload, where a null message is skipped.
 */
fun Context.alertCompat(init: AlertBuilder.() -> Unit): AlertBuilder = alertCompat(null as CharSequence?, null, init)

/**
 * requireContext throws IllegalStateException when the fragment has no context.
 */
fun Fragment.alertCompat(message: CharSequence?, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    requireContext().alertCompat(message, title, init)

fun Fragment.alertCompat(message: Int, title: Int? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    requireContext().alertCompat(message, title, init)

fun Fragment.alertCompat(init: AlertBuilder.() -> Unit): AlertBuilder = requireContext().alertCompat(init)

/**
 * A JvmName is needed because this function and the Context.alertCompat Int extension compile to
 * the same static signature.
 */
@JvmName("alertCompatFor")
fun alertCompat(context: Context, message: Int, title: Int?, init: AlertBuilder.() -> Unit): AlertBuilder =
    context.alertCompat(message, title, init)

/** An alert whose body is [view] under [title]. */
fun Context.alertCompatCustom(title: CharSequence?, view: View? = null, builder: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    alertCompat(null as CharSequence?, title) {
        // A null view leaves the body empty. The caller's builder then runs after the view is set,
        // so it can change the view again.
        if (view != null) setCustomView(view)
        builder?.invoke(this)
    }

fun Context.alertCompatCustom(title: Int, view: View? = null, builder: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    alertCompatCustom(getString(title), view, builder)

fun Fragment.alertCompatCustom(title: CharSequence?, view: View? = null, builder: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    requireContext().alertCompatCustom(title, view, builder)

fun Fragment.alertCompatCustom(title: Int, view: View? = null, builder: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
    requireContext().alertCompatCustom(title, view, builder)

/**
 * The alert functions differ from alertCompat only in their names and in taking a message that is
 * not null.
 */
fun Context.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null) = alertCompat(message, title, init)

fun Context.alert(message: Int, title: Int? = null, init: (AlertBuilder.() -> Unit)? = null) = alertCompat(message, title, init)

fun Fragment.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null) = alertCompat(message, title, init)

fun Fragment.alert(message: Int, title: Int? = null, init: (AlertBuilder.() -> Unit)? = null) = alertCompat(message, title, init)

fun createAlert(context: Context, message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null) =
    context.alertCompat(message, title, init)

/**
 * A JvmName is needed because this extension clashes with the top-level createAlert on the JVM.
 */
@JvmName("contextCreateAlert")
fun Context.createAlert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null) =
    alertCompat(message, title, init)

/** A yes/no question: [onYes] runs when the user agrees. */
fun alertDialog(context: Context, message: CharSequence, title: CharSequence?, onYes: (DialogInterface) -> Unit): AlertBuilder =
    context.alertCompat(message, title) {
        // The OK button runs onYes, and the cancel button has no action of its own. Like any
        // AlertDialog button, both close the dialog.
        positiveButton(android.R.string.ok, onYes)
        cancelButton { }
    }

/** Shows the alert (unless its activity is gone) and tags its positive button with [buttonKey]. */
fun AlertBuilder.alertWithButton(buttonKey: String?): AlertDialog? =
    display()?.also { it.getButton(DialogInterface.BUTTON_POSITIVE)?.tag = buttonKey }

/** A list of [items] under [title]; [onItemSelected] gets the index tapped. */
fun build(context: Context, title: CharSequence?, items: List<CharSequence>, onItemSelected: (Int) -> Unit): AlertBuilder =
    context.alertCompat(null as CharSequence?, title) {
        // The dialog is dropped, and only the tapped index goes to onItemSelected.
        items(items) { _, which -> onItemSelected(which) }
    }

/**
 * A stateless object that holds the same calls under fixed names, each passing straight to the
 * extensions above.
 */
object AlertUtils {
    /**
     * A null builder gives null, and nothing is shown.
     */
    fun show(builder: AlertBuilder?): AlertDialog? = builder?.display()

    fun showAlert(builder: AlertBuilder?): AlertDialog? = show(builder)

    fun alert(context: Context, message: Int, title: Int?, init: AlertBuilder.() -> Unit) = context.alertCompat(message, title, init)

    fun alert(context: Context, message: CharSequence, title: CharSequence?, init: AlertBuilder.() -> Unit) = context.alertCompat(message, title, init)

    fun alert(fragment: Fragment, message: Int, title: Int?, init: AlertBuilder.() -> Unit) = fragment.alertCompat(message, title, init)

    fun alertMessage(fragment: Fragment, message: CharSequence, title: CharSequence?, init: AlertBuilder.() -> Unit) =
        fragment.alertCompat(message, title, init)

    fun create(fragment: Fragment, message: CharSequence, title: CharSequence?, init: AlertBuilder.() -> Unit) =
        fragment.alertCompat(message, title, init)

    fun createAlert(context: Context, message: CharSequence, title: CharSequence?, init: AlertBuilder.() -> Unit) =
        context.alertCompat(message, title, init)
}
