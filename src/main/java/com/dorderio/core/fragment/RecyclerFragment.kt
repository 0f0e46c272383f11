package com.dorderio.core.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A [RecyclerScreenFragment] under the names that some list screens use: it builds its items with
 * [buildItems], its rows from [itemLayoutRes] and its screen from [layoutRes].
 */
abstract class RecyclerFragment<T> : RecyclerScreenFragment<T>() {

    /** The layout of the rows of [viewType]. */
    abstract fun itemLayoutRes(viewType: Int): Int

    override fun getItemLayout(viewType: Int) = itemLayoutRes(viewType)

    /** The layout of the screen, which holds the list. */
    open fun layoutRes(): Int = super.layoutId()

    override fun layoutId() = layoutRes()

    /** The items that the list shows. */
    open fun buildItems(): List<T> = super.defaultItems()

    override fun defaultItems() = buildItems()

    fun recyclerView(): RecyclerView = recyclerView

    /** The view [id] of the screen, kept once found. */
    open fun findCachedViewById(id: Int): View? = findViewByIdCached(id)

    /** Forgets the views that [findCachedViewById] kept. */
    open fun clearFindViewByIdCache() = clearViewCache()

    /** A row that shows an item. */
    abstract inner class ViewHolder(v: View) : ItemViewHolder(v)
}
