package com.dorderio.core.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solrelix.dorderio.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.base.ScreenTracker
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.EmptyItem
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.base.recycler.state
import com.dorderio.core.base.screenWidth
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.afterLayout
import com.dorderio.core.util.findToolbarActivity
import com.dorderio.core.util.hasView
import com.dorderio.core.util.logException
import java.util.concurrent.CancellationException
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

abstract class RecyclerScreenFragment<T> : ScreenFragment(), Recycler<T> {

    final override var loading = false
    final override var emptyShown = false

    final override var refreshEnabled = false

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

    override fun itemElevation(view: View): Float {
        // The super call still runs, but items are always flat here.
        super.itemElevation(view)
        return 0f
    }

    override fun estimatedItemWidth(column: Int) = screenWidth(hostActivity())
    override fun spanCount() = spanCount

    override fun isSelectedAt(position: Int) = isSelected(items[position])
    override fun isSticky(ofType: Int) = false

    override fun createEmptyViewHolder(v: View, viewType: Int): BaseViewHolder = EmptyViewHolder(v)

    override fun notifyItemChanged(position: Int) = notifyViewChanged(viewPosition(position))
    /**
     * Item positions are shifted into adapter positions before notifying. Counts pass through
     * unchanged.
     */
    override fun notifyItemsRemoved(p0: Int, p1: Int) = notifyViewsRemoved(viewPosition(p0), p1)
    override fun notifyItemsInserted(p0: Int, p1: Int) = notifyViewsInserted(viewPosition(p0), p1)
    override fun notifyItemsChanged(p0: Int, p1: Int) = notifyViewsChanged(viewPosition(p0), p1)

    override fun createScrollListener(): ScrollListener<*> = ScrollListener(this)

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        // The screen-shown event fires only while idle. Becoming visible always triggers an
        // update, and hiding always pauses updates.
        if (isVisibleToUser && isIdle)
            ScreenTracker.listener?.onScreenShown(this)

        if (isVisibleToUser)
            updateIfNeeded()
        else
            pauseUpdates()
    }

    override fun footerCount() = 0
    override fun emptyLayoutId() = R.layout.item_empty

    abstract inner class ItemViewHolder(v: View, holdsItem: Boolean = true) :
        RecyclerViewHolder<T>(this@RecyclerScreenFragment, v, holdsItem) {
        init {
            // A click on an item row goes to onItemClick, then to onItemClick2.
            if (holdsItem)
                v.setOnClickListener { view ->
                    val position = shownPosition
                    if (position != null) {
                        onItemClick(view, position)
                        onItemClick2(view, position)
                    }
                }
            // A row that takes the focus (from a keyboard or D-pad) selects its item.
            if (holdsItem)
                v.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) shownPosition?.let { onItemSelected(view, it) } }
        }

        /** The item position that the row shows now (it changes when the row is bound again); null while it shows none. */
        val currentPosition: Int? get() = shownPosition

        /** Runs [block] once the list is laid out, while the row still shows the item at [position]. */
        fun afterLayout(position: Int, block: () -> Unit) {
            recyclerView.afterLayout(this@RecyclerScreenFragment) { whenBound(position, block) }
        }

        /** The item position of the row. */
        val itemPosition: Int get() = dataPosition

        /** Runs [block] only while the row still shows the item at [position]. */
        fun whenBound(position: Int, block: () -> Unit) = runForPosition(position, block)
    }

    abstract inner class BaseViewHolder(v: View) : ItemViewHolder(v, false) {
        init {
            // Every non-item holder (empty, header and so on) gets its margins adjusted once, when
            // it is created.
            this@RecyclerScreenFragment.fixOutOfBoundsViewMargin(v)
        }

        override fun bind(position: Int, item: T) = Unit
    }

    open inner class EmptyViewHolder(v: View) : BaseViewHolder(v), EmptyItem {
        override val emptyTextView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvEmpty)!! }

        override fun bind(position: Int, item: T) = Unit

        override fun recycle() {
            // Clearing the text stops a reused holder from showing a stale message.
            emptyTextView.text = null
        }

        override fun onBind(position: Int) = super<EmptyItem>.onBind(position)

        override fun onDetached() = super<EmptyItem>.onDetached()
    }

    override fun hasFixedSize() = false
    override fun toolbarActivity(): ToolbarActivity? = fragment.findToolbarActivity()

    override fun targetPosition(pos: Int) = RecyclerView.NO_POSITION

    /**
     * -2 equals ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    override fun itemHeight(position: Int) = -2

    override fun initialItems(): List<T>? = null

    override fun hasCachedItems() = cachedItems() != null

    override fun defaultItems(): List<T> = placeholderItems()

    override fun setUpViews(savedInstanceState: Bundle?) {
        // The recycler is set up before any update runs, because updateIfNeeded and updateItems
        // operate on it.
        super<Recycler>.setUpRecycler(savedInstanceState)

        if (!doInitialRefreshFromNetwork)
            refreshFromCache()

        if (visibleToUser)
            updateIfNeeded()

        if (isDrawerMode()) {
            try {
                // If cachedItems() is null, this falls back to defaultItems(), but only when
                // hasCachedItems() is false. A subclass that reports a cache without returning one
                // passes null here instead.
                updateItems(cachedItems() ?: if (hasCachedItems()) null else defaultItems())
            } catch (e: Throwable) {
                // Coroutine cancellation must keep propagating. Any other failure while filling
                // the drawer list is only logged, so view setup still completes.
                if (e is CancellationException)
                    throw e
                logException(3, e)
            }
        }
    }

    override fun showsRefreshButton(): Boolean = false

    /**
     * canScrollVertically(-1) is true when the list is not at its top. hasView() keeps the
     * recyclerView lookup from running without a view.
     */
    override fun isScrolled() =
        super.isScrolled() || refreshEnabled || hasView() && recyclerView.canScrollVertically(-1)

    override fun onResume() {
        // ScreenFragment resumes first and the recycler second. onPause runs the same steps in
        // reverse order. A detached fragment skips the recycler half.
        super<ScreenFragment>.onResume()

        if (!detached)
            super<Recycler>.onResume()

        isToolbarVisible?.let { toolbarActivity()?.toolbar?.visibility = if (it) View.VISIBLE else View.GONE }
    }

    final override fun updateStableId(value: Long) {
        stableId = value
    }

    override fun onRefresh() {
        if (!detached)
            if (shouldFetchFromNetwork() > 0) refreshFromNetwork() else refreshFromCache()
        onRefresh2()
    }

    override fun refresh() {
        onRefresh()
    }

    final override fun hostActivity(): Activity? = fragment.activity

    override fun cleanUp() {
        super<Recycler>.cleanUp()
        super<ScreenFragment>.cleanUp()
    }

    override fun onDestroyView() {
        // Updates are paused before either super tears down the view, so nothing touches a
        // recycler that is going away.
        pauseUpdates(true)
        super<Recycler>.onDestroyView()
        super<ScreenFragment>.onDestroyView()
    }

    override fun supportsEmptyView() = true

    override fun onLoadFinished() = Unit

    override fun loadsMore() = false

    /**
     * Without an inflated recycler, this falls back to the fragment's root view.
     */
    override fun scrollableView(): View? = if (hasView()) recyclerView else view

    /**
     * Updates also require the fragment to be resumed, on top of the Recycler's own checks.
     */
    override fun canUpdate() = isResumed && super.canUpdate()
    override fun supportsSwipe() = false
    override fun supportsDrag() = false
    override fun reverseLayout() = false

    @Dimension
    override fun itemSpacing() = itemSpacing

    @StringRes
    override fun emptyTextId() = R.string.no_results

    @SuppressLint("NotifyDataSetChanged")
    override fun notifyDataSetChanged(force: Boolean) = super.notifyDataSetChanged(force)

    override fun onSaveInstanceState(outState: Bundle) {
        super<ScreenFragment>.onSaveInstanceState(outState)

        if (!detached)
            saveRecyclerState(outState)
    }

    override fun trackingName(): String = name ?: javaClass.simpleName

    override fun onPause() {
        if (!detached)
            super<Recycler>.onPause()

        super<ScreenFragment>.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super<ScreenFragment>.onConfigurationChanged(newConfig)

        if (!detached)
            super<Recycler>.onConfigurationChanged(newConfig)
    }

    override fun layoutId(): Int = if (showsRefreshButton()) R.layout.fragment_list_with_refresh_button else R.layout.fragment_list

    override fun recreateScrollListeners() {
        super.recreateScrollListeners()
        // Nested recyclers in child fragments need new listeners too.
        forEachChild { (it as? Recycler<*>)?.recreateScrollListeners() }
    }

    override fun isFullSpan(position: Int) = false

    override fun emptyViewType() = -4

    override fun emptyText() = ""
    override fun showsLoadingProgress() = true
    override fun isHorizontal() = false
    override fun supportsSelection() = false
    override fun stackFromEnd() = false

    override fun isSelected(item: T) = false

    override fun sectionTitle(position: Int): String? = null

    override fun getItemViewType(position: Int) = 0

    /**
     * A single added item goes to the front of the list (index 0), not the end.
     */
    override fun add(item: T) = add(0, item)

    /**
     * Only the first equal item is affected. An absent item yields index -1.
     */
    override fun remove(item: T): T? = remove(items.indexOf(item))

    override fun set(position: Int, item: T): T {
        // The replaced item is returned, and only its row is redrawn.
        val previous = items.set(position, item)
        notifyItemChanged(position)
        return previous
    }

    /**
     * Drawer mode loads items synchronously in setUpViews. It applies only without a cache,
     * outside a refresh, and under a DrawerActivity.
     */
    open fun isDrawerMode() = !hasCachedItems() && !isRefreshing && activity is DrawerActivity

    // Grid columns by screen size class and orientation
    fun columnCount(): Int = when {
        // A large-tablet landscape layout gets 5 columns, while a phone in portrait gets 2.
        isLargeTablet -> if (isLandscape()) 5 else 4
        isTablet -> if (isLandscape()) 4 else 3
        else -> if (isLandscape()) 3 else 2
    }

    override fun estimatedItemHeight(pos: Int) = dpToPx(44)

    final override fun scrollToTop() = super.scrollToTop()

    override fun refreshFromNetwork() = super.refreshFromNetwork()

    final override fun refreshTime(): Long = super.refreshTime()

    final override fun itemPosition(viewPosition: Int): Int = super.itemPosition(viewPosition)

    final override fun setUpRecycler(savedInstanceState: Bundle?) = super.setUpRecycler(savedInstanceState)

    final override fun showLoading() = super.showLoading()

    final override fun viewPosition(itemPosition: Int): Int = super.viewPosition(itemPosition)

    final override fun reset(recreateAdapter: Boolean, resetItems: Boolean) = super.reset(recreateAdapter, resetItems)

    final override fun hideLoading() = super.hideLoading()

    final override fun isScrolledToTop(): Boolean = super.isScrolledToTop()

    // Names that some list screens use for the members above, each forwarding to its counterpart.

    /** The screen that the list stands for in tracking; [screen] unless a list names another. */
    open val screenType: ScreenInfo? get() = screen

    /** The menu that the screen adds to the toolbar; 0 or less for none. */
    open val menuResId: Int get() = 0

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (menuResId > 0) inflater.inflate(menuResId, menu)
    }

    /** Whether rows open and close in place; such lists redraw a changed row without a cross-fade. */
    open fun isExpandable() = false

    /** Above 0 when a refresh by the user loads from the network, else it only shows [getCache] again. */
    open fun shouldFetchFromNetwork(): Int = 1

    open fun getHeaderCount() = 0
    override fun headerCount() = getHeaderCount()

    /** The view type of the header at adapter [position]: -1 for the first, -2 for the second, ... */
    open fun getHeaderViewType(position: Int) = -(position + 1)

    /** Header rows take [getHeaderViewType]; item rows are asked for by their item position. */
    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = object : RecyclerAdapter<T>(this) {
        override fun getItemViewType(position: Int) =
            if (items.isNotEmpty() && position < headerCount()) getHeaderViewType(position)
            else super.getItemViewType(if (items.isEmpty()) position else itemPosition(position))
    }

    @LayoutRes
    open fun layoutForViewType(viewType: Int): Int = throw IllegalStateException("No layout for view type $viewType")
    override fun getItemLayout(viewType: Int) = layoutForViewType(viewType)

    open fun viewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = createViewHolder(viewType, v)
    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = viewHolder(v, viewType)

    /** Called once the list is set up, with the screen's saved state. */
    open fun onViewCreated(savedInstanceState: Bundle?) {}
    override fun onCreateView(savedInstanceState: Bundle?) {
        if (menuResId > 0) setHasOptionsMenu(true)
        if (isExpandable()) (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        onViewCreated(savedInstanceState)
    }

    /** Keeps up to [max] rows of [viewType] for reuse. */
    fun setMaxRecycledViews(viewType: Int, max: Int = 20) = recyclerView.recycledViewPool.setMaxRecycledViews(viewType, max)

    /** Whether the list loads again when it is shown: until it has loaded once by default. */
    open val isNeedsRefresh: Boolean get() = hasExpired()
    override fun needsRefresh() = isNeedsRefresh

    /** The items at hand, without loading; null for none. */
    open fun getCache(): List<T>? = initialItems
    override fun cachedItems(): List<T>? = getCache()

    /** Shows [getCache] in place of the current items. */
    open fun refreshFromCache() = setItems(getCache())

    /** Shows [items] in place of the current ones, then scrolls to [getScrollPosition]; null leaves the list as it is. */
    open fun setItems(items: Collection<T>?) {
        updateItems(items?.toList())
        val position = getScrollPosition()
        if (items != null && position != RecyclerView.NO_POSITION && canNotify()) recyclerView.scrollToPosition(position)
    }

    /** The adapter position that the list shows once items are set; NO_POSITION keeps it where it is. */
    open fun getScrollPosition(): Int = RecyclerView.NO_POSITION

    fun toAdapterPosition(position: Int) = viewPosition(position)
    fun toDataPosition(position: Int) = itemPosition(position)

    /** Moves the row at adapter position [from] to [to], as a drag does; the items stay as they are. */
    fun moveItem(from: Int, to: Int) = notifyItemMoved(from, to)

    /** Ends a refresh that the screen ran itself: stops the progress and notes when it loaded. */
    open fun onRefreshFinished() {
        loading = false
        hideLoading()
        state.refreshTime = SystemClock.elapsedRealtime()
    }

    /** The item position of the row at adapter [position]. */
    fun getDataPosition(position: Int) = itemPosition(position)

    fun notifyItemMoved(from: Int, to: Int) {
        if (canNotify()) recyclerView.adapter?.notifyItemMoved(from, to)
    }

    fun scrollToPosition(position: Int) = recyclerView.scrollToPosition(viewPosition(position))

    /** A second click on an item row, run after [onItemClick]. */
    open fun onItemClick2(v: View, position: Int) {}

    /** Whether several rows may be selected at once, where the list lets rows be selected. */
    open val isMultiSelectable: Boolean get() = supportsSelection()

    /** The list's view; the same as [recyclerView]. */
    val rv: RecyclerView get() = recyclerView

    /** The items shown; the same as [items]. */
    val list: List<T> get() = items

    /** Whether the list runs top to bottom. */
    val isVertical: Boolean get() = !isHorizontal()

    /** Whether the list loads when it is first shown; when not, it shows [getCache] then. */
    open val doInitialRefreshFromNetwork: Boolean get() = true
    override val refreshOnCreate: Boolean get() = doInitialRefreshFromNetwork

    /** Whether the activity's toolbar shows while the list is resumed; null leaves it as it is. */
    open val isToolbarVisible: Boolean? get() = null

    /** Runs after each refresh that [onRefresh] starts. */
    open fun onRefresh2() {}

    /** Called when the row of the item at [position], [v], takes the focus. */
    open fun onItemSelected(v: View, position: Int) {}

    /** Shows the items at hand ([getCache]) again. */
    fun refreshItems() = refreshFromCache()

    /** Redraws the row of [item]. */
    fun updateItem(item: T) {
        val index = items.indexOf(item)
        if (index >= 0) notifyItemChanged(index)
    }

    /** Scrolls the list smoothly to the item at [position]. */
    fun scrollToItem(position: Int) {
        if (canNotify()) recyclerView.smoothScrollToPosition(viewPosition(position))
    }
}
