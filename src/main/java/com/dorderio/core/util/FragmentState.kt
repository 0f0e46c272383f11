package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.findActivity
import com.dorderio.core.fragment.ScreenFragment

/** Added to an activity that is still there. */
fun isAttached(fragment: Fragment): Boolean = fragment.isAdded && !fragment.isDetached && fragment.activity != null

@JvmName("fragmentIsAttached")
fun Fragment.isAttached(): Boolean = isAttached(this)

fun Fragment.isViewCreated(): Boolean = view != null

/** Added, not on its way out, and its activity not finishing: safe to start work from. */
fun Fragment.isUsable(): Boolean = isAdded && !isRemoving && activity?.isFinishing == false

val Fragment.isFragmentReady: Boolean get() = CoreUtils.isReady(this)

/** Whether [fragment] is ready, as [CoreUtils.isReady] says. */
fun isReady(fragment: Fragment): Boolean = CoreUtils.isReady(fragment)

/** Ready and with a view, so its screen can be changed. */
val Fragment.isActiveFragment: Boolean get() = CoreUtils.isReady(this)

fun Fragment.isActive(): Boolean = CoreUtils.isReady(this)

val Fragment.canUpdateUi: Boolean get() = CoreUtils.isReady(this)

/** Resumed and visible to the user. */
fun Fragment.isDisplayed(): Boolean = isResumed && isVisible

val Fragment.fragmentView: View? get() = view

/** A number that tells this fragment instance apart from others while it lives. */
val Fragment.instanceId: Long get() = System.identityHashCode(this).toLong()

/** No activity to show a dialog in, or one that is going away. */
fun Context.isDialogUnavailable(): Boolean {
    val activity: Activity = findActivity() ?: return true
    return activity.isFinishing || activity.isDestroyed
}

/** The first screen among this manager's fragments that [predicate] picks. */
fun FragmentManager.findScreen(predicate: (ScreenFragment) -> Boolean): ScreenFragment? =
    fragments.filterIsInstance<ScreenFragment>().firstOrNull(predicate)

/** Whether [predicate] is true for any of this manager's screens; it stops at the first. */
fun FragmentManager.anyFragment(predicate: (ScreenFragment) -> Boolean): Boolean =
    fragments.filterIsInstance<ScreenFragment>().any(predicate)

object FragmentUtils {
    @JvmStatic
    fun isAttached(fragment: Fragment): Boolean = com.dorderio.core.util.isAttached(fragment)

    @JvmStatic
    fun toolbarActivity(fragment: Fragment): ToolbarActivity? = fragment.activity as? ToolbarActivity
}

/** Whether the fragment is added to a live activity and shown in it. */
fun Fragment.isVisibleInActivity(): Boolean {
    val activity = activity ?: return false
    return isAdded && isVisible && !activity.isFinishing && !activity.isDestroyed
}

/** The flow that the screen was opened in, as its arguments name it ("text"); null when none. */
val androidx.fragment.app.Fragment.flowFromArguments: String? get() = arguments?.getString("text")
