package com.dorderio.core.util

import android.content.Context
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.base.findActivity
import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** The main thread, where views are touched. */
val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main

fun mainDispatcher(): CoroutineDispatcher = Dispatchers.Main

val uiDispatcher: CoroutineDispatcher get() = Dispatchers.Main

fun uiDispatcher(): CoroutineDispatcher = Dispatchers.Main

/** The dispatcher of work that touches views, as the main dispatcher. */
val dispatcher: CoroutineDispatcher get() = Dispatchers.Main

/** Network calls run on the IO threads. */
val networkDispatcher: CoroutineDispatcher get() = Dispatchers.IO

/** Runs its work one task at a time, in the order given. */
val serialDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

val ioCoroutineContext: CoroutineContext get() = Dispatchers.IO

fun ioContext(): CoroutineContext = Dispatchers.IO

/** Guards network work that must not overlap. */
val networkMutex = Mutex()

/** The scope of the process, for work that outlives screens. */
private val processScope: CoroutineScope get() = ProcessLifecycleOwner.get().lifecycleScope

/** The failure is logged, unless it is a cancellation, which goes on. */
private fun logFailure(t: Throwable) {
    if (t is CancellationException) throw t
    L.log(Log.ERROR, t)
}

/** Launches [block] in this scope; a failure is logged, not thrown. */
fun CoroutineScope.launchSafely(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launch(context) {
        try {
            block()
        } catch (t: Throwable) {
            logFailure(t)
        }
    }

fun launchSafely(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launchSafely(block = block)

/** Launches [block] in the fragment's lifecycle scope; a failure is logged, not thrown. */
fun Fragment.launchSafely(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launchSafely(block = block)

fun CoroutineScope.launchSafe(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launchSafely(context, block)

fun CoroutineScope.safeLaunch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launchSafely(context, block)

fun Fragment.safeLaunch(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launchSafely(block = block)

fun CoroutineScope.launchCatching(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launchSafely(context, block)

@JvmName("launchCatchingIn")
fun launchCatching(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launchSafely(context, block)

fun CoroutineScope.launchCoroutine(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launchSafely(context, block)

fun launchCoroutine(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launchSafely(block = block)

/**
 * Launches [block] in the scope of the view's lifecycle, or of its activity, or of the process; the
 * block's [TargetScope.runOnUiThread] hands it the view.
 */
fun <V : View> V.launchCoroutine(context: CoroutineContext = EmptyCoroutineContext, block: suspend TargetScope<V>.() -> Unit): Job =
    viewScope().let { scope -> scope.launchSafely(context) { TargetScope(this@launchCoroutine, this).block() } }

/**
 * Launches [block] in the scope that this object has: its own as a [CoroutineScope], a view's or a
 * lifecycle owner's, else the process's; the block's [TargetScope.runOnUiThread] hands it this
 * object.
 */
fun <T : Any> T.launchCoroutine(context: CoroutineContext = EmptyCoroutineContext, block: suspend TargetScope<T>.() -> Unit): Job {
    val scope = when (val target: Any = this) {
        is CoroutineScope -> target
        is View -> target.viewScope()
        is LifecycleOwner -> target.lifecycleScope
        else -> processScope
    }
    return scope.launchSafely(context) { TargetScope(this@launchCoroutine, this).block() }
}

/** A coroutine's scope that knows the [target] it runs for, and hands it back on the main thread. */
class TargetScope<T>(val target: T, scope: CoroutineScope) : CoroutineScope by scope {
    /** Runs [block] with the target on the main thread: now when on it, else posted. */
    fun runOnUiThread(block: (T) -> Unit) = uiThread { block(target) }
}

fun CoroutineScope.launchIn(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launchSafely(context, block)

fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launchSafely(block = block)

fun CoroutineScope.launchOnScope(block: suspend CoroutineScope.() -> Unit): Job = launchSafely(block = block)

/** Launches [block] on the main thread. */
fun CoroutineScope.launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = launchSafely(Dispatchers.Main, block)

@JvmName("launchOnMainIn")
fun launchOnMain(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launchOnMain(block)

/** Launches [block] after [delayMillis]; a failure is logged, not thrown. */
fun launchTask(delayMillis: Long, scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launchSafely(context) {
        if (delayMillis > 0) delay(delayMillis)
        block()
    }

fun CoroutineScope.launchTask(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launchSafely(context, block)

/** Launches [block] in the process scope, on the IO threads unless told otherwise. */
fun launchTask(context: CoroutineContext = Dispatchers.IO, block: suspend CoroutineScope.() -> Unit): Job =
    processScope.launchSafely(context, block)

fun Context.launchTask(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScopeOf().launchSafely(context, block)

/** Launches [block] off the main thread in [scope]. */
fun launchWithContext(context: CoroutineContext = Dispatchers.Default, scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launchSafely(context, block)

/** Launches [block], then calls [onCompletion] on the main thread with its failure, or null. */
fun CoroutineScope.launchWithCompletion(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
    onCompletion: (Throwable?) -> Unit
): Job = launch {
    val error = try {
        withContext(context) { block() }
        null
    } catch (t: Throwable) {
        logFailure(t)
        t
    }
    withContext(Dispatchers.Main) { onCompletion(error) }
}

/** Launches [block] in the view's lifecycle scope, off the main thread, with the view as receiver. */
fun <V : View> V.launchOnView(block: suspend V.() -> Unit): Job =
    viewScope().launchSafely(Dispatchers.Default) { block() }

/** Launches [block] in the lifecycle scope of the fragment's view. */
fun Fragment.launchInLifecycle(block: suspend CoroutineScope.() -> Unit): Job =
    viewLifecycleOwner.lifecycleScope.launchSafely(block = block)

/** Runs [block] in this scope on the main thread, from code that doesn't suspend. */
fun CoroutineScope.runInScope(block: suspend CoroutineScope.() -> Unit): Job = launchSafely(Dispatchers.Main, block)

/** A scope for reporting after [cause]: a failure there is logged along with [cause]. */
fun errorScope(cause: Throwable): CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, t ->
        t.addSuppressed(cause)
        L.log(Log.ERROR, t)
    })

/** The lifecycle scope of this context's activity, or that of the process. */
fun Context.lifecycleScopeOf(): CoroutineScope = (findActivity() as? LifecycleOwner)?.lifecycleScope ?: processScope

private fun View.viewScope(): CoroutineScope =
    findViewTreeLifecycleOwner()?.lifecycleScope ?: context.lifecycleScopeOf()

suspend fun <T> withUiContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** Runs [block] in [context]; a failure is logged and gives null. */
suspend fun <T> withContextSafe(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T? =
    try {
        withContext(context, block)
    } catch (t: Throwable) {
        logFailure(t)
        null
    }

/** Runs [block] in [context] for at most [seconds]; a failure or the time running out gives null. */
suspend fun <T> runBounded(context: CoroutineContext, seconds: Int, block: suspend CoroutineScope.() -> T): T? =
    try {
        withTimeoutOrNull(seconds * 1000L) { withContext(context, block) }
    } catch (t: Throwable) {
        logFailure(t)
        null
    }

/** Runs the given blocks side by side and returns when all have ended; null ones are skipped. */
suspend fun runAll(vararg blocks: (suspend () -> Any?)?) {
    coroutineScope {
        blocks.filterNotNull().map { async { it() } }.awaitAll()
    }
}

/** Runs [block] and returns what it threw, or null; the failure is not logged. */
inline fun tryIgnore(block: () -> Unit): Throwable? =
    try {
        block()
        null
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        t
    }

/** Runs [block] and returns what it threw, logged, or null when it went through. */
inline fun tryCatching(block: () -> Unit): Throwable? =
    try {
        block()
        null
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        L.log(Log.ERROR, t)
        t
    }

/** As [use], for blocks that suspend: this is closed when [block] ends, however it ends. */
suspend inline fun <T : Closeable?, R> T.useSuspending(block: suspend (T) -> R): R {
    var failure: Throwable? = null
    try {
        return block(this)
    } catch (t: Throwable) {
        failure = t
        throw t
    } finally {
        try {
            this?.close()
        } catch (t: Throwable) {
            if (failure == null) throw t else failure.addSuppressed(t)
        }
    }
}

/** Runs [block] on the main thread with this view, while it is still attached to its window. */
suspend fun <V : View> V.withWebView(block: V.() -> Unit) = withContext(Dispatchers.Main) {
    if (isAttachedToWindow) block()
}

/** Launches [block] in [scope] on [context]; [onDone] then hears how it ended: null when it finished, else what it threw (a cancellation too). */
fun launchCatching(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit, onDone: (Throwable?) -> Unit): Job =
    scope.launch(context) {
        val error = try {
            block()
            null
        } catch (t: Throwable) {
            t
        }
        onDone(error)
    }
