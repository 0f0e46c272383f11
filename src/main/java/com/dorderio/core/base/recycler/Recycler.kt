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
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.dp
import com.dorderio.core.base.screenWidth
import com.dorderio.core.util.findToolbarActivity
import com.solrelix.dorderio.R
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
    var loadingMore = false
    var selectionMode = false
    var dragging = false
    var emptyShown = false
    var refreshEnabled = false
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
    // Several members below stand under more than one name, as the list hosts name them: each
    // default forwards to the next name, so a host overrides whichever one it names. Where the
    // names form a ring, every host overrides one of them.

    /** True while the first page loads; [isRefreshing] is the same flag. */
    var loading: Boolean
        get() = isRefreshing
        set(value) {
            isRefreshing = value
        }
    var isRefreshing: Boolean
        get() = loading
        set(value) {
            loading = value
        }

    /** True while a further page loads. */
    var isLoadingMore: Boolean
        get() = state.loadingMore
        set(value) {
            state.loadingMore = value
        }
    var hasLoaded: Boolean
        get() = state.loaded
        set(value) {
            state.loaded = value
        }
    var isPaused: Boolean
        get() = state.paused
        set(value) {
            state.paused = value
        }
    var isSelectionMode: Boolean
        get() = state.selectionMode
        set(value) {
            state.selectionMode = value
        }
    var isDragging: Boolean
        get() = state.dragging
        set(value) {
            state.dragging = value
        }
    var emptyShown: Boolean
        get() = state.emptyShown
        set(value) {
            state.emptyShown = value
        }
    var refreshEnabled: Boolean
        get() = state.refreshEnabled
        set(value) {
            state.refreshEnabled = value
        }
    val loadMutex: Mutex
    val updateMutex: Mutex get() = adapterMutex
    val adapterMutex: Mutex get() = updateMutex
    val mutex: Mutex get() = updateMutex
    val items: MutableList<T>
    val recyclerView: RecyclerView
    val swipeRefreshLayout: SwipeRefreshLayout? get() = swipeRefresh
    val swipeRefresh: SwipeRefreshLayout? get() = swipeRefreshLayout
    val emptyView: View? get() = placeholderView
    val placeholderView: View? get() = emptyView

    /** The position to scroll back to once the items are shown; -1 for none. */
    var lastPosition: Int
        get() = currentPosition
        set(value) {
            currentPosition = value
        }
    var currentPosition: Int
        get() = selectedPosition
        set(value) {
            selectedPosition = value
        }
    var selectedPosition: Int
        get() = lastPosition
        set(value) {
            lastPosition = value
        }
    var scroller: RecyclerView.SmoothScroller
    var spanSizeLookup: GridLayoutManager.SpanSizeLookup?
    var scrollListener: RecyclerView.OnScrollListener?
    var stableId: Long
        get() = itemId
        set(value) {
            itemId = value
        }
    var itemId: Long
        get() = scrollOffset
        set(value) {
            scrollOffset = value
        }
    var scrollOffset: Long
        get() = stableId
        set(value) {
            stableId = value
        }
    val fragment: Fragment?
    val inflater: LayoutInflater
    val coroutineScope: CoroutineScope get() = scope
    val scope: CoroutineScope get() = coroutineScope

    fun toolbarActivity(): ToolbarActivity? = toolbarActivity
    val toolbarActivity: ToolbarActivity? get() = fragment?.findToolbarActivity()
    fun hostActivity(): Activity? = hostActivity
    val hostActivity: Activity? get() = fragment?.activity ?: toolbarActivity()
    fun host(): Activity? = hostActivity()

    /** The size of the display, in dp, for lists that size their columns by it. */
    val displaySize: android.graphics.Point get() = com.dorderio.core.base.displaySize

    /** The name the list goes by in logs. */
    fun tag(): String = logTag()
    fun logTag(): String = javaClass.simpleName
    val displayName: String get() = tag()

    // region Items
    /** Items from [offset] on: the first page at 0, the next pages when [loadsMore]. */
    fun fetchItems(offset: Int): List<T>? = if (offset == 0) defaultItems() else emptyList()

    fun initialItems(): List<T>? = restoredItems()
    fun restoredItems(): List<T>? = savedItems
    val savedItems: List<T>? get() = null
    fun cachedItems(): List<T>? = initialItems
    val initialItems: List<T>? get() = null
    fun hasCachedItems() = hasInitialItems
    val hasInitialItems: Boolean get() = cachedItems() != null
    fun defaultItems(): List<T> = placeholderItems()
    fun placeholderItems(): List<T> = fixedItems ?: emptyList()
    val fixedItems: List<T>? get() = null
    fun placeholders(): List<T>? = null
    fun fetchPlaceholders(): List<T>? = placeholders()
    fun loadCache(): List<T>? = cachedItems()
    fun hasPlaceholders() = state.placeholderMode
    fun setPlaceholderMode(placeholders: Boolean) {
        state.placeholderMode = placeholders
    }

    fun setLoaded(loaded: Boolean) {
        hasLoaded = loaded
    }

    /** The text the list is filtered by; empty for none. */
    fun query(): String = query
    val query: String get() = ""

    fun isEmpty() = items.isEmpty()
    fun hasNoItems() = isEmpty()
    val hasNoResults: Boolean get() = hasNoItems()
    fun loadsMore() = isPaged()
    fun isPaged() = false
    fun onLoadFinished() {}
    fun onItemsLoaded() {}
    fun onListChanged() {}
    fun onEmpty() = onEmptyContent()
    fun onEmptyContent() {}

    /** Called with [items] once they were added to the list and shown. */
    fun onItemsAdded(items: Collection<T>) {}
    fun isSelected(item: T) = false
    fun isItemSelected(item: T) = isSelected(item)
    fun isSelectedAt(position: Int) = isSelected(position)
    fun isSelected(position: Int) = isItemSelected(items[position])
    fun isSelectable(position: Int) = isClickable(position)
    fun isClickable(position: Int) = false
    fun sectionTitle(position: Int): String? = getName(position)
    fun getName(i: Int): String? = null
    fun isHeader(position: Int) = isHeaderAt(position)
    fun isHeaderAt(position: Int) = isSectionAt(position)
    fun isSectionAt(position: Int) = isHeader(items[position])
    fun isHeader(item: T) = isSection(item)
    fun isSection(item: T) = false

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

    fun onItemClick(v: View, position: Int) = onItemClick(position, v)

    /** The click on the item at [position]; [onItemClick] with the view first is the same step. */
    fun onItemClick(position: Int, v: View) {}

    /** The long press on [v], the row of the item at [position]; both orders of the arguments are the same step. */
    fun onItemLongClick(v: View, position: Int) = onItemLongClick(position, v)
    fun onItemLongClick(position: Int, v: View) {}
    // endregion

    // region Views
    @LayoutRes
    fun getItemLayout(viewType: Int): Int

    fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = createViewHolder(viewType, v)
    fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<T> = createViewHolder(v, viewType)
    fun createEmptyViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = createViewHolder(v, viewType)
    fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = RecyclerAdapter(this)
    fun createScrollListener(): RecyclerView.OnScrollListener = ScrollListener(this)
    fun getItemViewType(position: Int) = 0
    fun emptyViewType() = placeholderViewType()
    fun placeholderViewType() = scrollThreshold
    val scrollThreshold: Int get() = -4
    @LayoutRes
    fun emptyLayoutId(): Int = emptyLayoutRes()
    @LayoutRes
    fun emptyLayoutRes(): Int = emptyLayoutRes
    val emptyLayoutRes: Int get() = R.layout.item_empty
    fun emptyTextId(): Int = emptyTextRes()
    fun emptyTextRes(): Int = emptyTextRes
    val emptyTextRes: Int get() = R.string.no_results
    fun emptyText() = ""
    fun supportsEmptyView() = hasEmptyView()
    fun hasEmptyView() = showsEmptyView
    val showsEmptyView: Boolean get() = true
    fun showsRefreshButton() = hasRefreshButton
    val hasRefreshButton: Boolean get() = false
    /** Whether the user may pull the list to refresh it. */
    fun isRefreshable() = isSwipeRefreshEnabled()
    fun isSwipeRefreshEnabled() = isRefreshEnabled()
    fun isRefreshEnabled() = true
    fun hasRefreshButton() = showsRefreshButton()
    fun showsLoadingProgress() = true
    fun headerCount() = 0
    fun footerCount() = 0
    fun spanCount() = spanCount
    val spanCount: Int get() = 1
    fun isFullSpan(position: Int) = isFullWidth(position)
    fun isFullWidth(viewType: Int) = false
    fun isSticky(ofType: Int) = false
    fun isHorizontal() = false
    /** Whether the list fills its screen, rather than a panel beside other content. */
    fun isFullscreen() = true
    /** Whether the rows show images or videos rather than text. */
    fun isImageOrVideo() = false
    fun isStaggered() = false
    fun reverseLayout() = isReversed()
    fun isReversed() = false
    fun stackFromEnd() = false
    fun hasFixedSize() = hasFixedSize
    val hasFixedSize: Boolean get() = false
    fun isNestedScrollingDisabled() = isNested
    val isNested: Boolean get() = false
    fun disablesItemAnimations() = false
    fun hasStableIds() = false
    fun hasDividers() = showsDividers()
    fun showsDividers() = showsDividers
    val showsDividers: Boolean get() = false
    fun supportsSwipe() = supportsSwiping()
    fun supportsSwiping() = false
    fun supportsDrag() = canDrag()
    fun canDrag() = supportsDragging()
    fun supportsDragging() = supportsDragging
    val supportsDragging: Boolean get() = false
    fun supportsSelection() = false
    fun itemSpacing() = itemSpacing
    val itemSpacing: Int get() = 0
    val listTopPadding: Int get() = 0
    val listBottomPadding: Int get() = 0
    fun itemHeight(position: Int) = layoutHeight(position)
    fun layoutHeight(position: Int) = getItemHeight(position)
    fun getItemHeight(viewType: Int) = ViewGroup.LayoutParams.WRAP_CONTENT
    fun itemWidth(viewType: Int) = layoutWidth(viewType)
    fun layoutWidth(position: Int) = getItemWidth(position)
    fun getItemWidth(viewType: Int) = ViewGroup.LayoutParams.MATCH_PARENT
    fun estimatedItemWidth(column: Int): Int = maxItemWidth(column)
    fun maxItemWidth(viewType: Int) = getMaxItemWidth(viewType)
    fun getMaxItemWidth(viewType: Int) = screenWidth(hostActivity())
    fun estimatedItemHeight(pos: Int): Int = minItemHeight(pos)
    fun minItemHeight(viewType: Int) = getMinItemHeight(viewType)
    fun getMinItemHeight(viewType: Int) = dp(44)
    fun itemElevation(view: View): Float = getItemElevation(view)
    fun getItemElevation(view: View): Float = offsetFor(view)
    fun offsetFor(view: View): Float = view.elevation
    fun targetPosition(pos: Int) = RecyclerView.NO_POSITION

    /** The view that holds the list, where the host has one. */
    fun containerView(): View? = recyclerView.rootView.findViewById(R.id.container)

    /** The view the host treats as its content. */
    fun mainView(): View? = recyclerView

    fun layoutManager(): RecyclerView.LayoutManager? = recyclerView.layoutManager
    val layoutManager: RecyclerView.LayoutManager? get() = layoutManager()

    /** The list's scroll state (RecyclerView.SCROLL_STATE_IDLE is 0). */
    val scrollState: Int get() = recyclerView.scrollState

    /** The adapter position of the last item shown whole; RecyclerView.NO_POSITION when none is. */
    val lastCompletelyVisiblePosition: Int
        get() = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION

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
    fun getViewPosition(itemPosition: Int) = viewPosition(itemPosition)
    fun adapterPosition(itemPosition: Int) = viewPosition(itemPosition)
    fun itemPosition(viewPosition: Int) = viewPosition - headerCount()
    fun getItemPosition(viewPosition: Int) = itemPosition(viewPosition)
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

    fun notifyViewRangeInserted(position: Int, count: Int) = notifyViewsInserted(position, count)
    fun notifyViewRangeRemoved(position: Int, count: Int) = notifyViewsRemoved(position, count)
    fun notifyViewRangeChanged(position: Int, count: Int) = notifyViewsChanged(position, count)
    fun notifyAdapterItemChanged(position: Int) = notifyViewChanged(position)
    fun notifyAdapterItemRangeInserted(position: Int, count: Int) = notifyViewsInserted(position, count)
    fun notifyAdapterItemRangeRemoved(position: Int, count: Int) = notifyViewsRemoved(position, count)
    fun notifyAdapterItemRangeChanged(position: Int, count: Int) = notifyViewsChanged(position, count)

    // Item positions: these count from the first item, after any headers.
    fun notifyItemChanged(position: Int) = itemChanged(position)
    fun itemChanged(position: Int) = notifyViewChanged(viewPosition(position))

    fun notifyItemChanged(position: Int, payload: Any?) {
        if (canNotify()) recyclerView.adapter?.notifyItemChanged(viewPosition(position), payload)
    }

    fun notifyItemsInserted(p0: Int, p1: Int) = notifyItemRangeInserted(p0, p1)
    fun notifyItemRangeInserted(position: Int, count: Int) = itemsInserted(position, count)

    /** The empty row comes and goes with the first and last item, so those changes redraw the list. */
    fun itemsInserted(position: Int, count: Int) =
        if (items.size == count) notifyDataSetChanged(false) else notifyViewsInserted(viewPosition(position), count)

    fun notifyItemsRemoved(p0: Int, p1: Int) = notifyItemRangeRemoved(p0, p1)
    fun notifyItemRangeRemoved(position: Int, count: Int) = itemsRemoved(position, count)
    fun itemsRemoved(position: Int, count: Int) =
        if (items.isEmpty()) notifyDataSetChanged(false) else notifyViewsRemoved(viewPosition(position), count)

    fun notifyItemsChanged(p0: Int, p1: Int) = notifyItemRangeChanged(p0, p1)
    fun notifyItemRangeChanged(position: Int, count: Int) = itemsChanged(position, count)
    fun itemsChanged(position: Int, count: Int) = notifyViewsChanged(viewPosition(position), count)

    fun notifyDataSetChanged(byUser: Boolean = false) {
        if (canNotify()) recyclerView.adapter?.notifyDataSetChanged()
    }
    // endregion

    // region Loading
    /** Whether the host is still there to show the list. */
    fun isActive() = hostActivity()?.isDestroyed == false
    fun isReady() = isActive()
    fun canUpdate() = !isPaused && isReady()

    fun refreshTime() = state.refreshTime
    val timeSinceRefresh: Long get() = SystemClock.elapsedRealtime() - refreshTime()
    val canRefresh: Boolean get() = canUpdate() && !loading

    /** Whether the first page should load again: until it has loaded once, when [refreshOnCreate]. */
    val refreshOnCreate: Boolean get() = true
    fun hasExpired() = refreshOnCreate && state.refreshTime == 0L
    fun needsRefresh() = hasExpired()

    fun updateIfNeeded() {
        if (canUpdate() && !loading && (needsRefresh() || items.isEmpty() && !hasLoaded))
            refreshFromNetwork()
    }

    fun pauseUpdates(force: Boolean = false) {
        isPaused = true
        if (force) {
            state.job?.cancel()
            state.job = null
            loading = false
            isLoadingMore = false
        }
    }

    fun onRefresh() = refresh()

    fun refresh() = refreshFromNetwork()

    /** Shows what the list has at hand ([loadCache]), then loads the first page. */
    fun loadItems() {
        if (items.isEmpty()) loadCache()?.let { showItems(it) }
        refreshFromNetwork()
    }

    /** Drops the items and loads the first page again. */
    fun reload() {
        recreateList(false, true)
        refreshFromNetwork()
    }

    /** Loads the first page again and shows it in place of the current items. */
    fun refreshFromNetwork() {
        state.job?.cancel()
        loading = true
        isLoadingMore = false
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
                if (state.job?.isActive != true || state.job === coroutineContext[Job]) {
                    loading = false
                    hideLoading()
                }
            }
        }
    }

    /** Appends the next page; an empty page ends the paging. */
    fun loadMore() {
        if (!loadsMore() || loading || isLoadingMore || state.endReached || !hasLoaded) return
        isLoadingMore = true
        val offset = items.size
        state.job = coroutineScope.launch {
            try {
                val more = loadMutex.withLock { withContext(backgroundDispatcher) { fetchItems(offset) } }.orEmpty()
                if (more.isEmpty()) state.endReached = true
                else {
                    items.addAll(more)
                    notifyItemsInserted(offset, more.size)
                    onItemsAdded(more)
                    onListChanged()
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                logException(6, e)
            } finally {
                isLoadingMore = false
            }
        }
    }

    fun updateItems(newItems: List<T>?) {
        if (newItems == null) return
        items.clear()
        items.addAll(newItems)
        hasLoaded = true
        state.placeholderMode = false
        updateEmptyView()
        notifyDataSetChanged(false)
        if (lastPosition != RecyclerView.NO_POSITION && canNotify()) {
            recyclerView.scrollToPosition(lastPosition)
            lastPosition = RecyclerView.NO_POSITION
        }
        onListChanged()
        onItemsAdded(newItems)
        if (items.isEmpty()) onEmpty()
        onLoadFinished()
    }

    fun showItems(newItems: List<T>?) = updateItems(newItems)

    /** Shows the empty row, and the refresh button where there is one, while a loaded list is empty. */
    fun updateEmptyView() {
        emptyShown = items.isEmpty() && supportsEmptyView()
        if (canNotify()) emptyView?.visibility = if (items.isEmpty() && hasLoaded) View.VISIBLE else View.GONE
    }

    fun isRefreshingFor() = swipeRefreshLayout?.isRefreshing == true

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

    fun updateStableId(value: Long) = setId(value)
    fun setId(value: Long) {
        stableId = value
    }
    // endregion

    // region Set-up and lifecycle
    /** Sets up the list and its scroll listener. */
    fun setUpRecycler(savedInstanceState: Bundle?) {
        applyState(savedInstanceState)
        attachScrollListener()
    }

    /** Sets up the list's layout, adapter and pull to refresh, and restores its position from [savedInstanceState]. */
    fun applyState(savedInstanceState: Bundle?) {
        val context = recyclerView.context
        recyclerView.setHasFixedSize(hasFixedSize())
        recyclerView.isNestedScrollingEnabled = !isNestedScrollingDisabled()
        if (disablesItemAnimations()) recyclerView.itemAnimator = null
        if (listTopPadding != 0 || listBottomPadding != 0)
            recyclerView.setPadding(recyclerView.paddingLeft, listTopPadding, recyclerView.paddingRight, listBottomPadding)
        setupLayoutManager()
        if (hasDividers()) recyclerView.addItemDecoration(DividerItemDecoration(context, if (isHorizontal()) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL))
        if (itemSpacing() != 0) recyclerView.addItemDecoration(SpacingDecoration(this, itemSpacing()))
        recyclerView.adapter = createAdapter()
        scroller = LinearSmoothScroller(context)
        swipeRefreshLayout?.setOnRefreshListener { onRefresh() }
        swipeRefreshLayout?.isEnabled = isRefreshable()
        savedInstanceState?.let { lastPosition = it.getInt("recycler_position", RecyclerView.NO_POSITION) }
        if (items.isEmpty()) initialItems()?.let { updateItems(it) }
    }

    /** Gives the list its layout manager; [setUpLayout] is the same step. */
    fun setupLayoutManager() = setUpLayout()

    /** Gives the list its layout manager: a grid with more than one span, else a linear list. */
    fun setUpLayout() {
        val context = recyclerView.context
        val orientation = if (isHorizontal()) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
        recyclerView.layoutManager = when {
            isStaggered() -> StaggeredGridLayoutManager(spanCount(), orientation).also { it.reverseLayout = reverseLayout() }
            spanCount() > 1 -> GridLayoutManager(context, spanCount(), orientation, reverseLayout()).also { manager ->
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) =
                        if (emptyShown || isFullSpan(position)) manager.spanCount else 1
                }
                manager.spanSizeLookup = spanSizeLookup
            }
            else -> LinearLayoutManager(context, orientation, reverseLayout()).also { it.stackFromEnd = stackFromEnd() }
        }
    }

    fun attachScrollListener() = recreateScrollListeners()

    fun recreateScrollListeners() {
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = createScrollListener().also { recyclerView.addOnScrollListener(it) }
    }

    /** Runs [block] on each list shown in a fragment inside this one (or inside the host activity). */
    fun forEachChildRecycler(block: (Recycler<*>) -> Unit) {
        val manager = fragment.let { if (it == null) (hostActivity() as? FragmentActivity)?.supportFragmentManager else if (it.isAdded) it.childFragmentManager else null }
        manager?.fragments?.forEach { (it as? Recycler<*>)?.let(block) }
    }

    fun saveRecyclerState(outState: Bundle) {
        if (!canNotify()) return
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        outState.putInt("recycler_position", manager.findFirstVisibleItemPosition())
    }

    fun saveState(outState: Bundle) = saveRecyclerState(outState)
    fun saveInstanceState(outState: Bundle) = saveRecyclerState(outState)

    fun reset(recreateAdapter: Boolean, resetItems: Boolean) = recreateList(recreateAdapter, resetItems)

    fun recreateList(recreateAdapter: Boolean, resetItems: Boolean) {
        if (resetItems) {
            items.clear()
            hasLoaded = false
            state.refreshTime = 0L
        }
        if (recreateAdapter) recyclerView.adapter = createAdapter() else notifyDataSetChanged(false)
    }

    fun scrollToTop() = recyclerView.scrollToPosition(0)

    fun isScrolledToTop() = !recyclerView.canScrollVertically(-1)

    /** Whether the list shows, for a list in a fragment: while its fragment is visible. */
    val isVisibleToUser: Boolean get() = fragment?.isVisible ?: (hostActivity()?.isDestroyed == false)

    fun onResume() {
        isPaused = false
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

    /** Stops loading and, with [force], lets go of what the list holds. */
    fun release(force: Boolean) {
        pauseUpdates(force)
        if (force) cleanUp()
    }

    fun cleanUp() {
        state.job?.cancel()
        synchronized(states) { states.remove(this) }
    }
    // endregion

    /** The context of the list's view. */
    val viewContext: android.content.Context get() = recyclerView.context

    /** Stops loading a picture into [view], so that a row shown anew gets none of its old item's. */
    fun cancelImageRequest(view: android.widget.ImageView) = com.dorderio.core.util.picasso.cancelRequest(view)
}

/**
 * Shows or hides the pull-to-refresh spinner. An extension, not a member: the hosts' isRefreshing
 * flag already takes the setter's JVM name.
 */
fun Recycler<*>.setRefreshing(refreshing: Boolean) {
    if (canNotify()) swipeRefreshLayout?.isRefreshing = refreshing
}
