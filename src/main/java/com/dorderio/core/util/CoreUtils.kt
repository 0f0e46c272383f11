package com.dorderio.core.util

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.findActivity

object CoreUtils {
    /** A fragment is ready once it is added, not being removed, and has its view. */
    fun isReady(fragment: Fragment) = fragment.isAdded && !fragment.isRemoving && fragment.view != null && fragment.activity?.isFinishing == false

    /** The fragment's arguments, made when it has none, so they can be written. */
    fun argumentsOf(fragment: Fragment): Bundle = fragment.args

    /** The "item" string argument, the main item a screen was opened with. */
    fun stringArgument(fragment: Fragment): String? = fragment.itemArg

    fun setStringArgument(fragment: Fragment, value: String?) = fragment.args.putString("item", value)

    fun log(priority: Int, t: Throwable) = L.log(priority, t)

    /** Gives a new screen's [fragment] its arguments bundle, so callers can put their arguments in. */
    fun prepareFragment(fragment: Fragment) {
        if (fragment.arguments == null)
            fragment.arguments = Bundle()
    }

    /** The fragment's arguments, made when it has none; the same as [argumentsOf]. */
    fun args(fragment: Fragment): Bundle = argumentsOf(fragment)

    /** [html] as styled text. */
    fun fromHtml(html: String): android.text.Spanned = com.dorderio.core.base.fromHtml(html)

    /** Shows the message [res] as the error of [field]. */
    fun showError(field: android.widget.EditText, @androidx.annotation.StringRes res: Int) = field.showError(res)

    // The log lines of the design editor's parts, each at its level.
    fun log(message: String) = L.log(android.util.Log.DEBUG, message)
    fun logDebug(message: String) = L.log(android.util.Log.DEBUG, message)
    fun d(message: String) = logDebug(message)
    fun d(t: Throwable) = L.log(android.util.Log.DEBUG, t)
    fun logVerbose(message: String) = L.log(android.util.Log.VERBOSE, message)
    fun logInfo(message: String) = L.log(android.util.Log.INFO, message)
    fun logMessage(message: String) = logInfo(message)
    fun logWarning(message: String) = L.log(android.util.Log.WARN, message)
    fun logFailure(message: String) = L.log(android.util.Log.ERROR, message)
    fun e(message: String) = logFailure(message)
    fun logError(t: Throwable) = L.log(android.util.Log.ERROR, t)
    fun logException(t: Throwable) = logError(t)
    fun logThrowable(priority: Int, t: Throwable) = L.log(priority, t)
    fun reportException(t: Throwable) = logError(t)
    fun report(t: Throwable) = logError(t)

    /** [url] without its query and fragment. */
    fun cleanUrl(url: String): String = url.substringBefore('#').substringBefore('?')

    fun trace(message: String) = logVerbose(message)

    /** The project that a rating screen rates: its "item" argument; empty when it has none. */
    fun projectWasRated(fragment: Fragment): String = stringArgument(fragment).orEmpty()

    /** The toolbar activity that shows [fragment]; null when it is shown by another kind. */
    fun toolbarActivity(fragment: Fragment): ToolbarActivity? = fragment.activity as? ToolbarActivity

    /** The position, in its opener's list, of the item that [fragment] was opened for ("argPosition"). */
    fun fragmentHash(fragment: Fragment): Int = fragment.arguments?.getInt("argPosition") ?: 0

    /** The id of the item that [fragment] was opened for ("argId"); null for none. */
    fun fragmentId(fragment: Fragment): Any? = fragment.arguments?.get("argId")
}

val Fragment.isAlive get() = isAdded && !isRemoving && !isDetached && activity?.isDestroyed == false

val Fragment.isReady get() = CoreUtils.isReady(this)

fun Fragment.hasView() = view != null

@JvmName("fragmentHasView")
fun hasView(fragment: Fragment) = fragment.hasView()

inline fun <reified A : ToolbarActivity> Fragment.findToolbarActivity(): A? = activity as? A

fun View.findToolbarActivity(): ToolbarActivity? = context.findActivity() as? ToolbarActivity

/** "Add Logo" becomes "add logo": the key form of a name. */
fun String.toKey() = trim().lowercase()

fun View.applyFocusable(focusable: Boolean) {
    isFocusable = focusable
    isFocusableInTouchMode = focusable
}
