package com.dorderio.app.model

import com.dorderio.core.base.recycler.Recycler
import java.util.WeakHashMap

/**
 * Where the paging of a list stands: the [nextPage] to ask the back-end for, the [offset] of the
 * next item to fetch (how many are loaded) and the [itemCount] that the list shows.
 */
class PageState {
    var nextPage: Int = 0
    var offset: Int = 0
    var itemCount: Int = 0

    /** The last page that a list which counts its own pages has loaded; 0 before the first. */
    var page: Int = 0
}

private val pageStates = WeakHashMap<Recycler<*>, PageState>()

/** The paging state of this list, kept as long as the list lives. */
val Recycler<*>.pageState: PageState
    get() = synchronized(pageStates) { pageStates.getOrPut(this) { PageState() } }

fun Recycler<*>.pageState(): PageState = pageState
