/*
 * Main-thread helpers: uiThread runs a block at once when called on the main thread, or posts it
 * through the shared mainHandler, and the other runners go through uiThread.
 */
package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val mainHandler = Handler(Looper.getMainLooper())

val backgroundDispatcher: CoroutineDispatcher get() = Dispatchers.Default

fun backgroundDispatcher(): CoroutineDispatcher = backgroundDispatcher

fun isUiThread() = Looper.myLooper() == Looper.getMainLooper()

/** Runs [block] now when on the main thread, otherwise posts it there. */
fun uiThread(block: () -> Unit) {
    // Posted blocks run later, in posting order, after the caller has returned.
    if (isUiThread()) block() else mainHandler.post(block)
}

fun Context.runOnUiThread(block: Context.() -> Unit) = uiThread { block() }

fun Activity.runOnUi(block: () -> Unit) = runOnUiThread(block)
