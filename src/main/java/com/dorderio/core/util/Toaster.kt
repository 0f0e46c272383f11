package com.dorderio.core.util

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** Keeps the toasts shown lately, so that [eatAllToasts] can cancel them. */
object Toaster {
    val currentToasts = mutableListOf<Toast>()

    @JvmStatic
    fun show(context: Context?, msg: String?) = iToast(context, msg)

    /** Shows the message [res] for [fragment], while it is attached to a context. */
    fun showMessage(fragment: Fragment, @StringRes res: Int) = iToastRes(fragment.context, res)

    fun showToast(fragment: Fragment, @StringRes res: Int) = showMessage(fragment, res)

    /** Shows the message [res] in [context], when there is one. */
    @JvmStatic
    fun show(context: Context?, @StringRes res: Int) = iToastRes(context, res)

    fun toast(context: Context?, @StringRes res: Int) = iToastRes(context, res)

    /** Shows the message [res] from the context of [view]. */
    fun toast(view: View, @StringRes res: Int) = iToastRes(view.context, res)

    /** Shows [msg] for [fragment], while it is attached to a context. */
    fun toast(fragment: Fragment, msg: String) = iToast(fragment.context, msg)

    fun toast(fragment: Fragment, @StringRes res: Int) = showMessage(fragment, res)
}

/** Makes toasts on the main thread, where a toast needs a looper. */
object SafeToast {
    fun makeText(context: Context, duration: Int, text: CharSequence): Toast =
        Toast.makeText(context.applicationContext ?: context, text, duration)
}

class ResLongClickListener(private val view: View, private val res: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View) = view.showToastNearRes(res)
}

class TextLongClickListener(private val view: View, private val msg: CharSequence) : View.OnLongClickListener {
    override fun onLongClick(v: View) = view.showToastNear(msg)
}

object DefaultCallback {
    fun describe(obj: Any) = "${obj.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(obj))}"
}
