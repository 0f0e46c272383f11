package com.dorderio.app.model

import com.dorderio.core.base.recycler.Recycler
import java.util.WeakHashMap

/** Where the paging of a marketplace search stands: the last [page] of results that was loaded. */
class SearchPager {
    var page: Int = 1
}

private val searchPagers = WeakHashMap<Recycler<*>, SearchPager>()

/** The search paging of this list, kept as long as the list lives. */
fun Recycler<*>.searchPager(): SearchPager = synchronized(searchPagers) { searchPagers.getOrPut(this) { SearchPager() } }
