package com.dorderio.core.util

/** Runs [block] on the main thread after this many milliseconds. */
fun Long.uiThread(block: () -> Unit) {
    mainHandler.postDelayed(block, this)
}
