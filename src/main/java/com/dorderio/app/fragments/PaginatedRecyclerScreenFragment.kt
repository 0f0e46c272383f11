package com.dorderio.app.fragments

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solrelix.dorderio.R
import com.dorderio.app.model.pageState
import com.dorderio.core.util.setSpacing
import com.dorderio.core.base.dp
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.isWideScreen
import com.dorderio.core.base.recycler.EmptyItem
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.setRefreshing
import com.dorderio.core.base.recycler.state
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.findToolbarActivity
import com.dorderio.core.util.hasView
import com.dorderio.core.util.logException
import com.dorderio.core.util.onLaidOutWithFragment
import java.util.concurrent.CancellationException
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A list screen that loads its items page by page: [fetchItems] loads the first page on a refresh
 * and the next one when the user nears the end of the list, while a progress row shows below it.
 */
abstract class PaginatedRecyclerScreenFragment<T> : ScreenFragment(), Recycler<T> {

    final override var loading = false

    final override val loadMutex = Mutex()
    final override val updateMutex = Mutex()

    final override val items: MutableList<T> = ArrayList()

    override val recyclerView: RecyclerView by ViewIdDelegate(this, R.id.rv)
    override val swipeRefreshLayout: SwipeRefreshLayout? by ViewIdDelegate(this, R.id.srl, optional = true)
    override val emptyView: View? by ViewIdDelegate(this, R.id.bRefresh, optional = true)

    final override var lastPosition = RecyclerView.NO_POSITION
    final override lateinit var scroller: RecyclerView.SmoothScroller
    final override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null
    final override var scrollListener: RecyclerView.OnScrollListener? = null
    final override var stableId = 0L

    override val fragment: Fragment get() = this

    final override val inflater: LayoutInflater get() = layoutInflater

    final override val coroutineScope: CoroutineScope get() = lifecycleScope

    final override fun toolbarActivity(): ToolbarActivity? = fragment.findToolbarActivity()

    final override fun hostActivity(): Activity? = fragment.activity

    /** Asks for the next page while the last visible row is within [loadThreshold] rows of the end. */
    private var pageScrollListener: RecyclerView.OnScrollListener? = null

    /** The list itself, for callers that ask for it as a call. */
    fun recyclerView(): RecyclerView = recyclerView

    // region Rows

    abstract inner class ItemViewHolder(v: View, holdsItem: Boolean = true) :
        RecyclerViewHolder<T>(this@PaginatedRecyclerScreenFragment, v, holdsItem)

    /** A row that holds no item (the empty row, the progress row below a loading page). */
    abstract inner class BaseViewHolder(v: View) : ItemViewHolder(v, false) {
        init {
            this@PaginatedRecyclerScreenFragment.fixOutOfBoundsViewMargin(v)
        }

        override fun bind(position: Int, item: T) = Unit
    }

    open inner class EmptyViewHolder(v: View) : BaseViewHolder(v), EmptyItem {
        override val emptyTextView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvEmpty)!! }

        override fun recycle() {
            emptyTextView.text = null
        }

        override fun onBind(position: Int) = super<EmptyItem>.onBind(position)

        override fun onDetached() = super<EmptyItem>.onDetached()
    }

    /** The progress row shown below the list while the next page loads. */
    inner class PaginationViewHolder(v: View) : BaseViewHolder(v)

    /** A row of [viewType] that shows an item. */
    abstract inner class ViewHolder(v: View, val viewType: Int) : ItemViewHolder(v) {
        /** Runs [block] only while the row still shows the item at [position]. */
        fun whenBound(position: Int, block: () -> Unit) = runForPosition(position, block)
    }

    override fun createEmptyViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = EmptyViewHolder(v)

    /** The adapter shows the progress row as the last one while a next page loads. */
    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = object : RecyclerAdapter<T>(this) {
        override fun getItemViewType(position: Int) =
            if (footerCount() > 0 && items.isNotEmpty() && position >= headerCount() + items.size) PAGINATION_VIEW_TYPE
            else super.getItemViewType(position)
    }

    override fun footerCount() = if (isLoadingMore && usesPagination() && items.isNotEmpty()) 1 else 0

    override fun getItemLayout(viewType: Int): Int = getItemLayoutId(viewType)

    /** The layout of the rows of [viewType]; [itemLayout] and [layoutId] are the same step under other names. */
    open fun getItemLayoutId(viewType: Int): Int = itemLayout(viewType)

    open fun itemLayout(viewType: Int): Int = layoutId(viewType)

    /** The progress row's layout; subclasses give the layouts of their own view types. */
    open fun layoutId(viewType: Int): Int = when (viewType) {
        PAGINATION_VIEW_TYPE -> R.layout.progress_pagination
        else -> throw IllegalStateException("Must implement the item layout and only call super for the pagination view type")
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = createHolder(viewType, v)

    /** The row of [viewType]; the progress row is made here, subclasses make their own ones. */
    open fun createHolder(viewType: Int, v: View): RecyclerViewHolder<T> = when (viewType) {
        PAGINATION_VIEW_TYPE -> PaginationViewHolder(v)
        else -> throw IllegalStateException("Must implement createViewHolder and only call super for the pagination view type")
    }

    @get:StringRes
    open val emptyMessageRes: Int
        get() = R.string.no_results

    override fun emptyTextId() = emptyMessageRes

    /** Whether the list shows the empty row while it has no items. */
    open fun showsEmptyView() = true

    override fun supportsEmptyView() = showsEmptyView()

    /** Shows or hides the empty row as the list has items or not. */
    fun updateEmptyState() {
        val wasShown = emptyShown
        updateEmptyView()
        if (wasShown != emptyShown) notifyDataSetChanged(false)
    }

    /** The items that the list shows; [itemList] is the same list. */
    fun currentItems(): List<T> = items

    val itemList: List<T> get() = items

    override fun onItemClick(position: Int, v: View) = onItemClick(items[position])

    /** The click on [item]. */
    open fun onItemClick(item: T) {}

    /** Redraws the row of [item]. */
    fun refreshItem(item: T) {
        val position = items.indexOf(item)
        if (position != -1) notifyItemChanged(position)
    }

    /** Puts [item] in place of the first item that [matches]; false if none does. */
    fun updateItem(item: T, matches: (T) -> Boolean): Boolean {
        val position = items.indexOfFirst(matches)
        if (position == -1) return false
        set(position, item)
        return true
    }

    /** Removes the first item that [matches]; false if none does. */
    fun removeItem(matches: (T) -> Boolean): Boolean {
        val position = items.indexOfFirst(matches)
        if (position == -1) return false
        remove(position)
        updateEmptyState()
        return true
    }

    /** Inserts [item] at [index], within the list. */
    fun addItem(item: T, index: Int) {
        add(index.coerceIn(0, items.size), item)
        updateEmptyState()
    }

    /** Moves the first item that [matches] to [position] as [item], or inserts [item] there if none does. */
    fun addOrMoveItem(item: T, position: Int, matches: (T) -> Boolean) {
        val current = items.indexOfFirst(matches)
        if (current != -1) remove(current)
        addItem(item, position)
    }

    /** Removes the item at [position] and hands it to [onRemoved]. */
    fun remove(position: Int, onRemoved: ((T) -> Unit)?): T? {
        val item = remove(position) ?: return null
        updateEmptyState()
        onRemoved?.invoke(item)
        return item
    }

    /** The row that shows [item], if it is laid out. */
    open fun findViewHolder(item: T): RecyclerViewHolder<T>? {
        val position = items.indexOf(item)
        if (position == -1 || !hasView()) return null
        @Suppress("UNCHECKED_CAST")
        return recyclerView.findViewHolderForAdapterPosition(viewPosition(position)) as? RecyclerViewHolder<T>
    }

    fun scrollToPosition(position: Int) = recyclerView.scrollToPosition(viewPosition(position))

    // endregion

    // region Paging

    /** Whether the list loads its next page when the user nears its end. */
    open fun usesPagination() = false

    /** Whether loading shows progress (the progress view or the pull-to-refresh spinner). */
    open val isLoadingEnabled: Boolean
        get() = true

    override fun showsLoadingProgress() = isLoadingEnabled

    override fun loadsMore() = usesPagination()

    /** Set once the last page is in. */
    private var lastPageLoaded = false

    /** True once the last page is in. */
    open fun noMorePages(): Boolean = lastPageLoaded

    /** Records whether the page just loaded was the [lastPage]. */
    fun onPageStateChanged(lastPage: Boolean) {
        lastPageLoaded = lastPage
    }

    /** Works out after each page whether it was the last one: the list holds every item that the back-end counts. */
    open fun updatePageState() {
        onPageStateChanged(pageState().offset >= pageState().itemCount)
    }

    /** The key that the list's items are cached under; [cacheKey] is the same key. */
    open fun cacheKey(): String = name ?: javaClass.simpleName

    open val cacheKey: String get() = cacheKey()

    /** Whether the cached items are older than the last refresh the list needs: by default, until they were refreshed once. */
    open fun cacheOutdated() = refreshTimes[cacheKey()] == null

    /** Records that the items cached under [key] were just refreshed. */
    fun markRefreshed(key: String) {
        refreshTimes[key] = SystemClock.elapsedRealtime()
    }

    /** Whether the list loads its first page when it is first shown. */
    open fun refreshOnStart() = true

    override val refreshOnCreate: Boolean get() = refreshOnStart()

    /** Whether the list loads its first page again when it comes back into view. */
    open fun shouldRefresh() = hasExpired()

    override fun needsRefresh() = shouldRefresh()

    /** Rows left below the last visible one when the next page is asked for. */
    open val loadThreshold: Int
        get() = spanCount() * 3

    /** Called once a page is shown. */
    open fun onPageLoaded() {}

    /**
     * Loads the first page with [refresh], else the next one, and shows it. By default the items come
     * from [Recycler.fetchItems] at the paging offset; subclasses that fetch them themselves show
     * them with [setItems] or [addItems].
     */
    open fun fetchItems(refresh: Boolean = false) {
        val state = pageState()
        val offset = if (refresh) 0 else state.offset
        coroutineScope.launch {
            try {
                val loaded = loadMutex.withLock { withContext(backgroundDispatcher) { fetchItems(offset) } }.orEmpty()
                state.offset = offset + loaded.size
                // An empty page ends the paging.
                state.itemCount = if (loaded.isEmpty()) state.offset else state.offset + loaded.size
                if (refresh) setItems(loaded) else addItems(loaded)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                logException(Log.ERROR, e)
                finishUpdate()
            }
        }
    }

    /** Loads the first page again and shows it in place of the current items. */
    override fun refreshFromNetwork() {
        loading = true
        if (showsLoadingProgress()) {
            if (items.isEmpty()) setProgressVisibility(View.VISIBLE) else setRefreshing(true)
        }
        fetchItems(refresh = true)
    }

    /** Clears the list and loads its first page again, showing progress meanwhile. */
    fun resetAndShowProgress() {
        recreateList(false, true)
        onPageStateChanged(false)
        refreshFromNetwork()
    }

    /** Loads the next page unless one loads already or the last one is in. */
    override fun loadMore() {
        if (!usesPagination() || loading || isLoadingMore || !hasLoaded || noMorePages() || !isCacheNotFull) return
        isLoadingMore = true
        notifyViewsInserted(viewPosition(items.size), footerCount())
        fetchItems(refresh = false)
    }

    /** Asks for the next page if the end of the list is already within [loadThreshold] rows. */
    fun checkForNewPage() {
        if (!hasView()) return
        val last = lastVisibleItemPosition()
        val count = layoutManager()?.itemCount ?: return
        if (last != RecyclerView.NO_POSITION && last >= count - 1 - loadThreshold)
            loadMore()
    }

    /** Shows [items] in place of the current ones and ends the update. */
    open fun setItems(items: Collection<T>?) {
        updateItems(items?.toList())
        finishUpdate()
        if (items != null) {
            // Marks the list as refreshed, so it loads again only when it needs to.
            state.refreshTime = SystemClock.elapsedRealtime()
            onPageLoaded()
            checkForNewPage()
        }
    }

    /** Shows [items], as [setItems] does. */
    open fun showItems(items: Collection<T>?) = setItems(items)

    /** Shows [items] in place of the current ones without ending an update or loading a page. */
    open fun replaceItems(items: Collection<T>) {
        this.items.clear()
        this.items.addAll(items)
        updateEmptyView()
        notifyDataSetChanged(false)
        onListChanged()
    }

    /** Appends a loaded page of [items] to the list and ends the update. */
    open fun addItems(items: Collection<T>) {
        val position = this.items.size
        this.items.addAll(items)
        notifyItemsInserted(position, items.size)
        onItemsAdded(items)
        onListChanged()
        finishUpdate()
        onPageLoaded()
        checkForNewPage()
    }

    /** Shows again what the list has at hand, without loading. */
    open fun reloadItems() = setItems(loadCache() ?: defaultItems())

    /** Stops the pull-to-refresh spinner and marks the loading as done. */
    fun stopRefreshing() {
        loading = false
        setRefreshing(false)
    }

    /** Ends an update: stops every progress indicator, takes the progress row away and notes where the paging stands. */
    fun finishUpdate() {
        stopRefreshing()
        setProgressVisibility(View.GONE)
        if (isLoadingMore) {
            val footers = footerCount()
            isLoadingMore = false
            notifyViewsRemoved(viewPosition(items.size), footers)
        }
        updatePageState()
    }

    fun finishPageLoad() = finishUpdate()

    // endregion

    // region Set-up and scrolling

    /** Whether the screen may load its items; updates wait while it has no access. */
    open fun hasAccess() = true

    override fun canUpdate() = isResumed && hasAccess() && super.canUpdate()

    override fun setUpViews(savedInstanceState: Bundle?) {
        super<Recycler>.setUpRecycler(savedInstanceState)
        applyGrid()
        colorSchemeResources()?.let { swipeRefreshLayout?.setColorSchemeResources(*it) }
        recyclerView.isVerticalScrollBarEnabled = hasFastScroll()
        recyclerView.addItemDecoration(DividerDecoration())
        create(savedInstanceState)
        onViewsCreated(savedInstanceState)

        if (visibleToUser)
            updateIfNeeded()
    }

    /** Sets up the paging of the list once its view is set up. */
    open fun create(savedInstanceState: Bundle?) {
        initScrollListener()
        refreshScrollListener()
    }

    /** Called once the list is set up; [setupView] is the same step. */
    open fun onViewsCreated(savedInstanceState: Bundle?) = setupView(savedInstanceState)

    open fun setupView(savedInstanceState: Bundle?) {}

    /** Whether the user can pull the list down to refresh it. */
    open fun supportsSwipeRefresh() = isRefreshEnabled()

    override fun isSwipeRefreshEnabled() = supportsSwipeRefresh()

    /** Whether the list shows a scroll bar to drag through it. */
    open fun hasFastScroll() = false

    /** The colours of the pull-to-refresh spinner; null keeps the default ones. */
    open fun colorSchemeResources(): IntArray? = null

    /** The colour of the line below the row at item [position]; null for none. */
    open fun dividerColor(position: Int): Int? = null

    /** Draws a line in [dividerColor] below each row that has one. */
    private inner class DividerDecoration : RecyclerView.ItemDecoration() {
        private val paint = Paint()

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = itemPosition(parent.getChildAdapterPosition(child))
                if (position !in items.indices) continue
                val color = dividerColor(position) ?: continue
                paint.color = color
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), child.bottom + 1f, paint)
            }
        }
    }

    /** The view that casts a shadow below the toolbar while the list is scrolled; null for none. */
    open fun listShadow(): View? = null

    /** Runs [block] on the list once it is laid out. */
    fun onLaidOut(block: RecyclerView.() -> Unit) = recyclerView.onLaidOutWithFragment(this) { block(this) }

    /** Whether the screen shows to the user. */
    val isShownToUser: Boolean get() = visibleToUser

    /** The display size, in pixels. */
    val screenSize: Point get() = displaySize

    /** Whether the window is wide (600 dp or more); [isWideLayout] is the same. */
    val isWideScreen: Boolean get() = activity?.isWideScreen() == true

    val isWideLayout: Boolean get() = isWideScreen

    /** Grid columns by screen size class and orientation. */
    fun columnCount(): Int = when {
        isLargeTablet -> if (isLandscape()) 5 else 4
        isTablet -> if (isLandscape()) 4 else 3
        else -> if (isLandscape()) 3 else 2
    }

    /** Called when the screen comes into view. */
    open fun onShown() {}

    /** Builds the listener that asks for the next page while the list scrolls. */
    open fun initScrollListener() {
        pageScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                listShadow()?.visibility = if (recyclerView.canScrollVertically(-1)) View.VISIBLE else View.GONE
                if (dx > 0 || dy > 0) checkForNewPage()
            }
        }
    }

    /** Attaches the list's scroll listeners again, once each. */
    open fun refreshScrollListener() {
        recreateScrollListeners()
        pageScrollListener?.let {
            recyclerView.removeOnScrollListener(it)
            recyclerView.addOnScrollListener(it)
        }
    }

    /** The adapter position of the last row in view, or [RecyclerView.NO_POSITION]. */
    fun lastVisibleItemPosition(): Int = when (val manager = layoutManager()) {
        is LinearLayoutManager -> manager.findLastVisibleItemPosition()
        is StaggeredGridLayoutManager -> manager.findLastVisibleItemPositions(null).maxOrNull() ?: RecyclerView.NO_POSITION
        else -> RecyclerView.NO_POSITION
    }

    /**
     * Shows [screen] in the view [container]: as a screen of the host activity with [isScreen], else
     * inside this one.
     */
    open fun showScreen(screen: ScreenFragment, container: Int, transition: Transition?, addToBackStack: Boolean, isScreen: Boolean) {
        val host = toolbarActivity()
        if (isScreen && host != null) {
            host.replaceScreen(screen, container, transition, addToBackStack)
        } else {
            val transaction = childFragmentManager.beginTransaction()
            transition?.applyTransition(transaction)
            transaction.replace(container, screen, screen.javaClass.simpleName)
            if (addToBackStack) transaction.addToBackStack(screen.javaClass.simpleName)
            transaction.commit()
        }
    }

    override fun scrollableView(): View? = if (hasView()) recyclerView else view

    override fun isScrolled() = super.isScrolled() || hasView() && recyclerView.canScrollVertically(-1)

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreate2(savedInstanceState)
    }

    /** Called at the end of [onCreate], before the views exist. */
    open fun onCreate2(savedInstanceState: Bundle?) {}

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)

        if (isVisibleToUser) {
            onShown()
            updateIfNeeded()
        } else
            pauseUpdates()
    }

    override fun onRefresh() {
        if (!detached)
            refreshFromNetwork()
    }

    override fun refresh() {
        onRefresh()
    }

    override fun onResume() {
        super<ScreenFragment>.onResume()

        if (!detached)
            super<Recycler>.onResume()
    }

    override fun onPause() {
        if (!detached)
            super<Recycler>.onPause()

        super<ScreenFragment>.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super<ScreenFragment>.onConfigurationChanged(newConfig)

        if (!detached) {
            super<Recycler>.onConfigurationChanged(newConfig)
            // A new layout may show more rows at once.
            checkForNewPage()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<ScreenFragment>.onSaveInstanceState(outState)

        if (!detached)
            saveRecyclerState(outState)
    }

    override fun onDestroyView() {
        pauseUpdates(true)
        pageScrollListener?.let { if (hasView()) recyclerView.removeOnScrollListener(it) }
        super<Recycler>.onDestroyView()
        super<ScreenFragment>.onDestroyView()
    }

    override fun cleanUp() {
        super<Recycler>.cleanUp()
        super<ScreenFragment>.cleanUp()
    }

    override fun trackingName(): String = name ?: javaClass.simpleName

    override fun layoutId(): Int = if (showsRefreshButton()) R.layout.fragment_list_with_refresh_button else R.layout.fragment_list

    // endregion

    // region Grid and cache hooks

    /** The most columns that [setupGrid] allows; 0 for no limit. */
    private var gridMaxSpanSize = 0

    /** The space around grid cells that [setupGrid] asks for, in dp. */
    private var gridSpacingDp = 0

    /** Lays the list out with at most [maxSpanSize] columns and [gridSpacingDp] dp around its cells. */
    fun setupGrid(maxSpanSize: Int, gridSpacingDp: Int) {
        gridMaxSpanSize = maxSpanSize
        this.gridSpacingDp = gridSpacingDp
        if (hasView()) applyGrid()
    }

    private fun applyGrid() {
        if (gridMaxSpanSize > 0) when (val manager = layoutManager()) {
            is GridLayoutManager -> if (manager.spanCount > gridMaxSpanSize) manager.spanCount = gridMaxSpanSize
            is StaggeredGridLayoutManager -> if (manager.spanCount > gridMaxSpanSize) manager.spanCount = gridMaxSpanSize
        }
        if (gridSpacingDp > 0) recyclerView.setSpacing(dp(gridSpacingDp) / 2)
    }

    /** Whether the cached items may still grow by another page; no further page is asked for once it is false. */
    open val isCacheNotFull: Boolean get() = !noMorePages()

    /** The view [id] of the screen; subclasses may keep the views that they found. */
    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    /** Whether the list shows rows above its items. */
    open fun isHeaderEnabled(): Boolean = headerCount() > 0

    /** The list holds no items; the same as [isEmpty]. */
    @get:JvmName("isListEmpty")
    val isEmpty: Boolean get() = items.isEmpty()

    /** Shows the empty view when the list has no items. */
    fun showEmpty() = updateEmptyState()

    /** Ends a load that the screen ran itself, as [finishUpdate] does. */
    fun refreshFinished() = finishUpdate()

    /** Records that the items cached under [key] just changed ([change] tells how); the screen that fetched them shows them. */
    fun notifyCacheUpdated(key: String, change: Int) = markRefreshed(key)

    // endregion

    companion object {
        /** The view type of the progress row below a loading page. */
        const val PAGINATION_VIEW_TYPE = -1

        /** When the items cached under each key were last refreshed. */
        private val refreshTimes = HashMap<String, Long>()
    }
}
