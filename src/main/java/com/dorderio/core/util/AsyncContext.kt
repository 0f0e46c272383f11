package com.dorderio.core.util

import android.app.Activity
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** A weak hold on the object that started background work, to come back to it on the main thread. */
class AsyncContext<T>(val weakRef: WeakReference<T>) {
    val activityRef: WeakReference<T> get() = weakRef

    val reference: WeakReference<T> get() = weakRef

    val activity: WeakReference<T> get() = weakRef

    /**
     * Runs [f] on the main thread with the object, unless it is gone or is an activity that is
     * finishing. False when it was not run.
     */
    fun uiThread(f: (T) -> Unit): Boolean {
        val ref = weakRef.get() ?: return false
        if (ref is Activity && ref.isFinishing) return false
        com.dorderio.core.util.uiThread {
            val target = weakRef.get() ?: return@uiThread
            if (target is Activity && target.isFinishing) return@uiThread
            f(target)
        }
        return true
    }
}

/** Runs [f] on the main thread with the held activity, as [AsyncContext.uiThread] does. */
fun <T> AsyncContext<T>.runOnActivity(f: (T) -> Unit) = uiThread(f)

/** An [AsyncContext] on an activity or another host of background work. */
typealias ActivityHolder<T> = AsyncContext<T>

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/** Runs [task] on a background thread; a failure is logged, not thrown. */
fun <T> T.doAsync(task: AsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            L.log(Log.ERROR, t)
        }
    }
}

/** Runs blocking I/O [task] off the main thread. */
fun <T> T.ioTask(task: AsyncContext<T>.() -> Unit): Future<Unit> = doAsync(task)

/** Runs [f] on the main thread with the activity that [holder] keeps, as [runOnActivity] does. */
fun <T> withActivity(holder: AsyncContext<T>, f: (T) -> Unit) = holder.runOnActivity(f)
