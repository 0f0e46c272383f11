package com.dorderio.core.util

/** Runs [f] with the context's object on the main thread, while that object is still there. */
fun <T> AsyncContext<T>.onUiThread(f: (T) -> Unit) = uiThread(f)

/** Runs [action] on the main thread with the object that [holder] keeps, as [AsyncContext.uiThread] does. */
fun <T> uiThread(holder: AsyncContext<T>, action: (T) -> Unit) = holder.uiThread(action)
