package com.pspdfkit.internal.utilities.threading

import android.os.Looper
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** Returns `true` if the current thread is the main thread. */
internal fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/** Throws an [IllegalStateException] if being called from another thread than the main thread. */
internal fun assertMainThread(exceptionMessage: String): Unit = check(isMainThread()) { exceptionMessage }

/** Throws an [IllegalStateException] if being called from the main thread. */
internal fun assertNotMainThread(exceptionMessage: String): Unit = check(!isMainThread()) { exceptionMessage }

/** Runs a [Runnable] workload in a non-blocking way on the main thread. */
internal fun runOnMainThread(runnable: Runnable) {
    // On the main thread this runs synchronously; otherwise the work is posted and this returns
    // before it runs.
    if (isMainThread()) {
        runnable.run()
    } else {
        CoroutineScope(Dispatchers.Main).launch { runnable.run() }
    }
}

/**
 * Executes a callable on the main Thread independently of the caller Thread. If this is run on the
 * main thread, the callable will be executed immediately. Otherwise, this will block the calling
 * Thread until the task has run on the main Thread.
 */
@SuppressWarnings("all")
internal fun <Result> runOnMainThread(callable: Callable<Result>): Result {
    // Calls directly on the main thread, since runBlocking there would wait on Dispatchers.Main,
    // which is this same blocked thread.
    if (isMainThread()) {
        // Already running on main Thread, so we can just run.
        return callable.call()!!
    }

    // Otherwise run on the Main Thread and block until we have our result.
    return runBlocking {
        // The caller blocks until the main thread runs the callable; its exception is rethrown
        // here, and a null result throws NullPointerException.
        withContext(Dispatchers.Main) {
          callable.call()
        }
    }!!
}
