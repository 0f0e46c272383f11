package com.dorderio.core.base

import androidx.fragment.app.FragmentManager

/** Runs [block] on the main thread after [delayMillis]; a failure is logged, not thrown. */
fun after(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)

/** Runs [block] on the main thread after [delayMillis], by default once the work now on it is done. */
fun delay(delayMillis: Long = 0L, block: () -> Unit) = runDelayed(delayMillis, block)

object DelayedAction {
    @JvmStatic
    fun runAfter(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)
}

object DelayKt2 {
    @JvmStatic
    fun runAfter(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)
}

/** Pops every entry off the back stack, at once when [immediate], else with the next pending work. */
fun clearBackStack(fragmentManager: FragmentManager, immediate: Boolean) {
    if (fragmentManager.backStackEntryCount == 0 || fragmentManager.isStateSaved) return
    val first = fragmentManager.getBackStackEntryAt(0).id
    if (immediate) fragmentManager.popBackStackImmediate(first, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    else fragmentManager.popBackStack(first, FragmentManager.POP_BACK_STACK_INCLUSIVE)
}
