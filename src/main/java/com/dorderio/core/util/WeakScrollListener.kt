package com.dorderio.core.util

import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/** A list's scroll listener that holds its [owner] weakly, so a listener that outlives a screen does not keep it. */
abstract class WeakScrollListener<O : Any>(owner: O) : RecyclerView.OnScrollListener() {
    private val ownerRef = WeakReference(owner)

    /** The screen, null once it is gone. */
    val owner: O? get() = ownerRef.get()
}
