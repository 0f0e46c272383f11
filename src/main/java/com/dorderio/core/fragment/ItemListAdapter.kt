package com.dorderio.core.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.util.afterLayout

/**
 * A screen that lists items of [T]: the program's [RecyclerScreenFragment], whose items are its
 * [pages] unless it loads them otherwise, opening at [initialPosition].
 */
abstract class ItemListAdapter<T> : RecyclerScreenFragment<T>() {

    /** The position the list scrolls to once it has its items. */
    var initialPosition: Int = RecyclerView.NO_POSITION

    /** Whether the screen shows under the activity's toolbar. */
    open val isUsingToolbar: Boolean get() = false

    /** Whether the screen adds items to the toolbar's menu. */
    open val isOptionsMenuEnabled: Boolean get() = false

    /** The items that the list shows: its fixed ones unless it names others. */
    open val pages: List<T> get() = placeholderItems()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isOptionsMenuEnabled) setHasOptionsMenu(true)
    }

    override fun defaultItems(): List<T> = pages

    override fun targetPosition(pos: Int) = initialPosition

    override fun setUpViews(savedInstanceState: Bundle?) {
        super.setUpViews(savedInstanceState)
        initRecyclerView()
    }

    /** Sets up the list once its view is made. */
    open fun initRecyclerView() = setUpLayoutManager()

    /** Gives the list a linear layout unless it has one. */
    fun setUpLayoutManager() {
        if (recyclerView.layoutManager !is LinearLayoutManager)
            recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun layoutId(): Int = layoutId.takeIf { it != 0 } ?: super.layoutId()

    /** The layout of the rows of [viewType]. */
    open fun getItemLayoutId(viewType: Int): Int = 0

    override fun getItemLayout(viewType: Int): Int = getItemLayoutId(viewType)

    /** Shows the items again, as the screen comes back to the front. */
    open fun onForeground() = updateItems(pages)

    /** A row of the list that knows the position it shows and can load pictures. */
    abstract inner class ItemViewHolder(v: View) : RecyclerScreenFragment<T>.ItemViewHolder(v) {
        /** The position that the row was bound to last. */
        var boundPosition: Int = RecyclerView.NO_POSITION
            private set

        override fun onBind(position: Int) {
            boundPosition = itemPosition(position)
            items.getOrNull(boundPosition)?.let { openPage(boundPosition, it) }
        }

        /** Runs as the row shows the item at [position]. */
        open fun openPage(position: Int, item: T) {}

        /** Runs [block] on the view once it is laid out in the list. */
        override fun <V : View> V.onLaidOutInRecycler(block: V.() -> Unit) = afterLayout(this@ItemListAdapter, block)
    }
}
