package com.dorderio.core.util

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.dorderio.core.base.findActivity
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

/**
 * True if the [view]'s host activity is missing or destroyed, or if [weakFragment] (if non-null) no longer holds an alive fragment.
 */
fun isHostDead(view: View, weakFragment: WeakReference<Fragment>?): Boolean {
    val context = view.context
    val activity = context?.findActivity()
    // A fragment reference that was given but has since been cleared counts as dead, the same as a
    // fragment that is no longer alive.
    return activity == null || activity.isDestroyed || (weakFragment != null && weakFragment.get()?.isAlive != true)
}

/**
 * Returns true if the view has been laid out and has a nonzero width or height.
 */
fun View.isLaidOutWithSize() = try {
    isLaidOut && (width > 0 || height > 0)
} catch (t: Throwable) {
    // Cancellation is rethrown so the fallback below never swallows coroutine cancellation.
    if (t is CancellationException) throw t

    logError(6, t)
    // The fallback checks the size alone, without isLaidOut.
    width > 0 || height > 0
}

/**
 * Runs [onLayout] right away if the host activity's layout is neither deferred nor held back, [predicate] passes and [fragment]
 * (if non-null) is alive, otherwise on a later global layout once those hold. A fragment view tagged with
 * EXECUTE_LAYOUT_CHANGES_IMMEDIATELY always runs [onLayout] right away.
 *
 * @param ignoreIf If true, keeps listening after [onLayout] ran instead of stopping after the first time.
 *
 * @return The [LayoutListenerHandle] instance to use to unsubscribe, or null if [onLayout] was run right away.
 */
fun <V : View> V.addLayoutListener(
    fragment: Fragment?,
    predicate: ((V) -> Boolean)?,
    ignoreIf: Boolean = false,
    onLayout: V.() -> Unit
): LayoutListenerHandle? {
    val v = fragment?.view
    val tag = v?.tag

    // The tag only has to contain the marker in its string form, so it may carry other text as
    // well.
    if (fragment != null && v != null && tag != null && tag.toString().contains("EXECUTE_LAYOUT_CHANGES_IMMEDIATELY")) {
        onLayout()

        return null
    } else {
        if (!ignoreIf) {
            val activity = findToolbarActivity()

            // Run right away when nothing holds the layout back
            if ((activity?.layoutDeferred != true && activity?.canRunLayout() != false) && (predicate == null || predicate(this)) && (fragment == null || fragment.isAlive)) {
                onLayout()
                return null
            }
        }

        val handler = LayoutListenerHandle()

        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // Weak references keep this registered listener from holding on to the view or
            // fragment once they are gone.
            private val viewRef = WeakReference(this@addLayoutListener)
            private val fragmentRef = fragment?.let { WeakReference(it) }

            override fun onGlobalLayout() {
                val view = viewRef.get()

                if (view == null || isHostDead(view, fragmentRef)) {
                    // A collected view or a dead host unsubscribes on the next layout instead of
                    // running onLayout.
                    handler.remove(view, this)
                } else {
                    if (view.findToolbarActivity()?.canRunLayout() != false) {
                        if (predicate == null || predicate(view)) {
                            // Clearing the deferred flag lets later calls run right away instead
                            // of waiting for a layout.
                            view.findToolbarActivity()?.layoutDeferred = false

                            // Stop listening after the first run unless asked to keep listening
                            if (!ignoreIf) handler.remove(view, this)
                            // Removal happens first, so a one-shot listener stays removed even if
                            // onLayout throws.
                            view.onLayout()
                        }
                    }
                }
            }
        }

        val attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Detaching from the window unsubscribes through the handle.
                handler.remove(v, attachListener = this)
            }
        }

        handler.apply {
            // The handle keeps only weak references, so holding the handle does not keep the
            // listeners alive.
            globalListenerRef = WeakReference(listener)
            attachListenerRef = WeakReference(attachListener)
        }

        val activity = findToolbarActivity()

        // With ignoreIf true, this is the first run and listening goes on afterwards. With
        // ignoreIf false, the same check already failed above.
        if ((activity?.layoutDeferred != true && activity?.canRunLayout() != false) && (predicate == null || predicate(this)) && (fragment == null || fragment.isAlive)) {
            onLayout()
        }

        viewTreeObserver?.addOnGlobalLayoutListener(listener)
        addOnAttachStateChangeListener(attachListener)

        return handler
    }
}

/** Same as [addLayoutListener] without a fragment. */
fun View.addViewLayoutListener(predicate: ((View) -> Boolean)? = null, ignoreIf: Boolean = false, onLayout: View.() -> Unit) =
    addLayoutListener(
        fragment = null,
        predicate = predicate,
        ignoreIf = ignoreIf,
        onLayout = onLayout
    )

/**
 * Adds a layout listener for [fragment] to this group, see [addLayoutListener].
 */
fun ViewGroup.addLayoutListenerToGroup(fragment: Fragment?, onLayout: ViewGroup.() -> Unit) {
    addLayoutListener(fragment, null, false, onLayout)
}

/**
 * Runs [onLayout] once this view is laid out with a nonzero size, see [isLaidOutWithSize]. It only runs while [fragment] (if non-null)
 * is alive.
 *
 * In other cases use [addLayoutListener].
 */
fun <V : View> V.onLaidOutWithFragment(fragment: Fragment?, onLayout: V.() -> Unit) = addLayoutListener(fragment, View::isLaidOutWithSize, false, onLayout)

/**
 * Same as onLaidOutWithFragment without a fragment; [onLayout] gets the view both as its receiver and as its argument.
 */
/**
 * Runs [onLayout] once this view is laid out with a height (at once if it is), while [fragment] (if
 * non-null) is alive: nested lists size their cells by their height.
 */
fun <V : View> V.onLaidOut(fragment: Fragment?, onLayout: V.() -> Unit) =
    addLayoutListener(fragment, { it.isLaidOut && it.height > 0 }, false, onLayout)

fun <V : View> V.onLaidOut(onLayout: V.(V) -> Unit) {
    onLaidOutWithFragment(null) { onLayout(this) }
}

/** Runs [onLayout] with [view] once it is laid out with a nonzero size. */
fun <V : View> onLaidOut(view: V, onLayout: (V) -> Unit) = view.onLaidOut { onLayout(it) }
