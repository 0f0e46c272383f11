package com.dorderio.core.base.recycler

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.logException
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** What a list keeps besides its items: its loading job and flags. */
internal class RecyclerState {
    var job: Job? = null
    var paused = false
    var loaded = false
    var endReached = false
    var placeholderMode = false
    var pendingScrollPosition = -1
    var refreshTime = 0L
}

private val states = WeakHashMap<Recycler<*>, RecyclerState>()

internal val Recycler<*>.state: RecyclerState get() = synchronized(states) { states.getOrPut(this) { RecyclerState() } }

/**
 * A list screen: loads its items from [fetchItems] off the main thread, shows them in
 * [recyclerView] (or an empty row), and with [loadsMore] loads the next page when the user nears the
 * end.
 */
interface Recycler<T> {
    var loading: Boolean
    var emptyShown: Boolean
    var refreshEnabled: Boolean
    val loadMutex: Mutex
    val updateMutex: Mutex
    val mutex: Mutex get() = updateMutex
    val items: MutableList<T>
    val recyclerView: RecyclerView
    val swipeRefreshLayout: SwipeRefreshLayout?
    val emptyView: View?
    var lastPosition: Int
    var scroller: RecyclerView.SmoothScroller
    var spanSizeLookup: GridLayoutManager.SpanSizeLookup?
    var scrollListener: RecyclerView.OnScrollListener?
    var stableId: Long
    val fragment: Fragment?
    val inflater: LayoutInflater
    val coroutineScope: CoroutineScope

    fun toolbarActivity(): ToolbarActivity?
    fun hostActivity(): Activity?

    // region Items
    /** Items from [offset] on: the first page at 0, the next pages when [loadsMore]. */
    fun fetchItems(offset: Int): List<T>? = if (offset == 0) defaultItems() else emptyList()

    fun initialItems(): List<T>? = null
    fun cachedItems(): List<T>? = null
    fun hasCachedItems() = cachedItems() != null
    fun defaultItems(): List<T> = emptyList()
    fun placeholders(): List<T>? = null
    fun fetchPlaceholders(): List<T>? = placeholders()
    fun loadCache(): List<T>? = cachedItems()
    fun hasPlaceholders() = state.placeholderMode
    fun setPlaceholderMode(placeholders: Boolean) {
        state.placeholderMode = placeholders
    }

    fun setLoaded(loaded: Boolean) {
        state.loaded = loaded
    }

    fun isEmpty() = items.isEmpty()
    fun loadsMore() = false
    fun onLoadFinished() {}
    fun onItemsLoaded() {}
    fun isSelected(item: T) = false
    fun isSelectedAt(position: Int) = isSelected(items[position])
    fun sectionTitle(position: Int): String? = null

    fun add(item: T) = add(items.size, item)

    fun add(index: Int, item: T) {
        items.add(index, item)
        notifyItemsInserted(index, 1)
    }

    fun remove(item: T): T? = remove(items.indexOf(item))

    fun remove(index: Int): T? {
        if (index !in items.indices) return null
        val item = items.removeAt(index)
        notifyItemsRemoved(index, 1)
        return item
    }

    fun set(position: Int, item: T): T {
        val previous = items.set(position, item)
        notifyItemChanged(position)
        return previous
    }

    fun onItemClick(v: View, position: Int) {}
    // endregion

    // region Views
    @LayoutRes
    fun getItemLayout(viewType: Int): Int

    fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T>
    fun createEmptyViewHolder(v: View, viewType: Int): RecyclerViewHolder<T>
    fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = RecyclerAdapter(this)
    fun createScrollListener(): ScrollListener<*> = ScrollListener(this)
    fun getItemViewType(position: Int) = 0
    fun emptyViewType() = -4
    @LayoutRes
    fun emptyLayoutId(): Int
    fun emptyTextId(): Int
    fun emptyText() = ""
    fun supportsEmptyView() = true
    fun showsRefreshButton() = false
    /** Whether the user may pull the list to refresh it. */
    fun isRefreshable() = true
    fun hasRefreshButton() = showsRefreshButton()
    fun showsLoadingProgress() = true
    fun headerCount() = 0
    fun footerCount() = 0
    fun spanCount() = 1
    fun isFullSpan(position: Int) = false
    fun isSticky(ofType: Int) = false
    fun isHorizontal() = false
    fun reverseLayout() = false
    fun stackFromEnd() = false
    fun hasFixedSize() = false
    fun supportsSwipe() = false
    fun supportsDrag() = false
    fun supportsSelection() = false
    fun itemSpacing() = 0
    fun itemHeight(position: Int) = ViewGroup.LayoutParams.WRAP_CONTENT
    fun estimatedItemWidth(column: Int): Int
    fun estimatedItemHeight(pos: Int): Int
    fun itemElevation(view: View): Float = view.elevation
    fun targetPosition(pos: Int) = RecyclerView.NO_POSITION

    /** Drops margins that would push a non-item row out of the list's bounds. */
    fun fixOutOfBoundsViewMargin(v: View) {
        (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.leftMargin = it.leftMargin.coerceAtLeast(0)
            it.rightMargin = it.rightMargin.coerceAtLeast(0)
        }
    }
    // endregion

    // region Positions and notifications
    fun viewPosition(itemPosition: Int) = itemPosition + headerCount()
    fun itemPosition(viewPosition: Int) = viewPosition - headerCount()
    fun canNotify() = fragment?.view != null || fragment == null

    fun notifyViewChanged(position: Int) {
        if (canNotify()) recyclerView.adapter?.notifyItemChanged(position)
    }

    fun notifyViewsRemoved(position: Int, count: Int) {
        if (canNotify()) recyclerView.adapter?.notifyItemRangeRemoved(position, count)
    }

    fun notifyViewsInserted(position: Int, count: Int) {
        if (canNotify()) recyclerView.adapter?.notifyItemRangeInserted(position, count)
    }

    fun notifyViewsChanged(position: Int, count: Int) {
        if (canNotify()) recyclerView.adapter?.notifyItemRangeChanged(position, count)
    }

    fun notifyItemChanged(position: Int) = notifyViewChanged(viewPosition(position))

    fun notifyItemChanged(position: Int, payload: Any?) {
        if (canNotify()) recyclerView.adapter?.notifyItemChanged(viewPosition(position), payload)
    }

    /** The empty row comes and goes with the first and last item, so those changes redraw the list. */
    fun notifyItemsInserted(p0: Int, p1: Int) =
        if (items.size == p1) notifyDataSetChanged(false) else notifyViewsInserted(viewPosition(p0), p1)

    fun notifyItemsRemoved(p0: Int, p1: Int) =
        if (items.isEmpty()) notifyDataSetChanged(false) else notifyViewsRemoved(viewPosition(p0), p1)

    fun notifyItemsChanged(p0: Int, p1: Int) = notifyViewsChanged(viewPosition(p0), p1)

    fun notifyDataSetChanged(byUser: Boolean) {
        if (canNotify()) recyclerView.adapter?.notifyDataSetChanged()
    }
    // endregion

    // region Loading
    fun canUpdate() = !state.paused && hostActivity()?.isDestroyed == false

    fun refreshTime() = state.refreshTime

    fun needsRefresh() = state.refreshTime == 0L

    fun updateIfNeeded() {
        if (canUpdate() && !loading && (needsRefresh() || items.isEmpty() && !state.loaded))
            refreshFromNetwork()
    }

    fun pauseUpdates(force: Boolean = false) {
        state.paused = true
        if (force) {
            state.job?.cancel()
            state.job = null
            loading = false
        }
    }

    fun onRefresh() = refresh()

    fun refresh() = refreshFromNetwork()

    /** Loads the first page again and shows it in place of the current items. */
    fun refreshFromNetwork() {
        state.job?.cancel()
        loading = true
        state.endReached = false
        showLoading()
        state.job = coroutineScope.launch {
            try {
                val loaded = loadMutex.withLock { withContext(backgroundDispatcher) { fetchItems(0) } }
                state.refreshTime = SystemClock.elapsedRealtime()
                updateItems(loaded)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                logException(6, e)
            } finally {
                loading = false
                hideLoading()
            }
        }
    }

    /** Appends the next page; an empty page ends the paging. */
    fun loadMore() {
        if (!loadsMore() || loading || state.endReached || !state.loaded) return
        loading = true
        val offset = items.size
        state.job = coroutineScope.launch {
            try {
                val more = loadMutex.withLock { withContext(backgroundDispatcher) { fetchItems(offset) } }.orEmpty()
                if (more.isEmpty()) state.endReached = true
                else {
                    items.addAll(more)
                    notifyItemsInserted(offset, more.size)
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                logException(6, e)
            } finally {
                loading = false
            }
        }
    }

    fun updateItems(newItems: List<T>?) {
        if (newItems == null) return
        items.clear()
        items.addAll(newItems)
        state.loaded = true
        state.placeholderMode = false
        emptyShown = items.isEmpty() && supportsEmptyView()
        notifyDataSetChanged(false)
        if (lastPosition != RecyclerView.NO_POSITION && canNotify()) {
            recyclerView.scrollToPosition(lastPosition)
            lastPosition = RecyclerView.NO_POSITION
        }
        onLoadFinished()
    }

    fun showItems(newItems: List<T>?) = updateItems(newItems)

    fun isRefreshingFor() = swipeRefreshLayout?.isRefreshing == true
    fun isRefreshing() = isRefreshingFor()

    fun setRefreshing(refreshing: Boolean) {
        if (canNotify()) swipeRefreshLayout?.isRefreshing = refreshing
    }

    fun showLoading() {
        if (showsLoadingProgress()) setRefreshing(true)
    }

    fun hideLoading() = setRefreshing(false)

    fun refreshLayout() {
        if (canNotify()) recyclerView.requestLayout()
    }

    fun pendingScrollPosition() = state.pendingScrollPosition
    fun setPendingScrollPosition(position: Int) {
        state.pendingScrollPosition = position
    }

    fun isScrollAnimating() = recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE

    fun updateStableId(value: Long)
    // endregion

    // region Set-up and lifecycle
    fun setUpRecycler(savedInstanceState: Bundle?) {
        val context = recyclerView.context
        val orientation = if (isHorizontal()) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
        recyclerView.setHasFixedSize(hasFixedSize())
        recyclerView.layoutManager = if (spanCount() > 1)
            GridLayoutManager(context, spanCount(), orientation, reverseLayout()).also { manager ->
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) =
                        if (emptyShown || isFullSpan(position)) manager.spanCount else 1
                }
                manager.spanSizeLookup = spanSizeLookup
            }
        else
            LinearLayoutManager(context, orientation, reverseLayout()).also { it.stackFromEnd = stackFromEnd() }
        recyclerView.adapter = createAdapter()
        scroller = LinearSmoothScroller(context)
        recreateScrollListeners()
        swipeRefreshLayout?.setOnRefreshListener { onRefresh() }
        swipeRefreshLayout?.isEnabled = isRefreshable()
        savedInstanceState?.let { lastPosition = it.getInt("recycler_position", RecyclerView.NO_POSITION) }
        if (items.isEmpty()) initialItems()?.let { updateItems(it) }
    }

    fun recreateScrollListeners() {
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = createScrollListener().also { recyclerView.addOnScrollListener(it) }
    }

    fun saveRecyclerState(outState: Bundle) {
        if (!canNotify()) return
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        outState.putInt("recycler_position", manager.findFirstVisibleItemPosition())
    }

    fun reset(recreateAdapter: Boolean, resetItems: Boolean) {
        if (resetItems) {
            items.clear()
            state.loaded = false
            state.refreshTime = 0L
        }
        if (recreateAdapter) recyclerView.adapter = createAdapter() else notifyDataSetChanged(false)
    }

    fun scrollToTop() = recyclerView.scrollToPosition(0)

    fun isScrolledToTop() = !recyclerView.canScrollVertically(-1)

    fun onResume() {
        state.paused = false
        updateIfNeeded()
    }

    fun onPause() = pauseUpdates()

    fun onConfigurationChanged(newConfig: Configuration) {
        if (canNotify()) (recyclerView.layoutManager as? GridLayoutManager)?.spanCount = spanCount()
    }

    fun onDestroyView() {
        scrollListener?.let { if (canNotify()) recyclerView.removeOnScrollListener(it) }
        scrollListener = null
    }

    fun cleanUp() {
        state.job?.cancel()
        synchronized(states) { states.remove(this) }
    }
    // endregion
}
