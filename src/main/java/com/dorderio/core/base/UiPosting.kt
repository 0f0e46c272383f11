package com.dorderio.core.base

/** Runs [block] on the main thread after [delayMillis]; a failure is logged, not thrown. */
fun postOnUi(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)

fun postDelayed(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)

fun onUiThread(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)

fun onAfter(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)

fun uiDelayed(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)
