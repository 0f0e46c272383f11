package com.dorderio.core.util

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.findActivity

object CoreUtils {
    /** A fragment is ready once it is added, not being removed, and has its view. */
    fun isReady(fragment: Fragment) = fragment.isAdded && !fragment.isRemoving && fragment.view != null && fragment.activity?.isFinishing == false
}

val Fragment.isAlive get() = isAdded && !isRemoving && !isDetached && activity?.isDestroyed == false

val Fragment.isReady get() = CoreUtils.isReady(this)

fun Fragment.hasView() = view != null

inline fun <reified A : ToolbarActivity> Fragment.findToolbarActivity(): A? = activity as? A

fun View.findToolbarActivity(): ToolbarActivity? = context.findActivity() as? ToolbarActivity

/** "Add Logo" becomes "add logo": the key form of a name. */
fun String.toKey() = trim().lowercase()

fun View.applyFocusable(focusable: Boolean) {
    isFocusable = focusable
    isFocusableInTouchMode = focusable
}
