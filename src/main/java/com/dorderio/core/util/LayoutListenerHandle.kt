/*
 * Keeps weak references to a view's global-layout and attach-state listeners, so they can be
 * removed later without the handle keeping them alive.
 */
package com.dorderio.core.util

import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

/** Unsubscribes the listeners that [addLayoutListener] registered on a view. */
class LayoutListenerHandle {
    var globalListenerRef: WeakReference<ViewTreeObserver.OnGlobalLayoutListener>? = null
    var attachListenerRef: WeakReference<View.OnAttachStateChangeListener>? = null

    /**
     * Listeners passed in are used first, else the remembered ones; a collected listener or a null
     * view removes nothing.
     */
    fun remove(
        view: View?,
        globalListener: ViewTreeObserver.OnGlobalLayoutListener? = globalListenerRef?.get(),
        attachListener: View.OnAttachStateChangeListener? = attachListenerRef?.get()
    ) {
        (globalListener ?: globalListenerRef?.get())?.let { view?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        (attachListener ?: attachListenerRef?.get())?.let { view?.removeOnAttachStateChangeListener(it) }
        // Afterwards, a second call removes nothing unless listeners are passed in.
        globalListenerRef = null
        attachListenerRef = null
    }
}
