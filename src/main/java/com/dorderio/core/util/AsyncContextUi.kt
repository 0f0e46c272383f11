package com.dorderio.core.util

/** Runs [f] with the context's object on the main thread, while that object is still there. */
fun <T> AsyncContext<T>.onUiThread(f: (T) -> Unit) = uiThread(f)
