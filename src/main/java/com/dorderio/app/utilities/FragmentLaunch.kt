package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.launchSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.yield

/**
 * Launches [block] in the fragment's lifecycle scope once the fragment is checked to be still alive when it
 * runs; a failure is logged, not thrown.
 */
fun Fragment.launchChecked(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launchSafely {
        if (isAlive) block()
    }

/** Launches [block] in the fragment's lifecycle scope; a failure is logged, not thrown. */
fun Fragment.launchSafely(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launchSafely(block = block)

/** Launches [block] for as long as the screen lives (its lifecycle scope); a failure is logged, not thrown. */
fun Fragment.launchWithScreen(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launchSafely(block = block)

/** Lets the main thread handle what waits (drawing, input) before the calling coroutine goes on. */
suspend fun yieldToUi() = yield()
