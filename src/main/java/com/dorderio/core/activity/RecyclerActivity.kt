/*
 * Supplies a base Android screen that shows a RecyclerView list by implementing Recycler, with
 * default answers (no headers or footers, one span, vertical, not paged) that subclasses override.
 * The list state lives in this activity and is read by Recycler's own methods: the items, the load
 * and update mutexes, and the flags. initViews sets up the recycler and then loads the items.
 * Lifecycle callbacks forward to both ToolbarActivity and Recycler: on resume the toolbar goes
 * first, and on pause the recycler goes first. onCreate restores savedPosition and joins the event
 * bus, and onDestroy leaves it and releases the list.
 */
package com.dorderio.core.activity

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.greenrobot.event.EventBus
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.screenWidth
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.EmptyItem
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.solrelix.dorderio.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlin.LazyThreadSafetyMode

abstract class RecyclerActivity<T> : ToolbarActivity(), Recycler<T> {

    override lateinit var scroller: RecyclerView.SmoothScroller

    /**
     * Takes the Recycler implementation explicitly rather than ToolbarActivity's.
     */
    override fun isReady() = super<Recycler>.isReady()
    override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null

    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = RecyclerAdapter(this)

    /**
     * Coroutines that the recycler launches here are cancelled when the activity is destroyed.
     */
    override val scope: CoroutineScope = lifecycleScope
    /**
     * Loads and updates lock separately, so a running load does not block an update from acquiring
     * its own mutex.
     */
    override val loadMutex = Mutex()
    override val updateMutex = Mutex()
    override val items: MutableList<T> = ArrayList()
    override var scrollOffset = 0L
    override var isRefreshing = false
    override var isSelectionMode = false
    override var isDragging = false
    override fun createScrollListener(): ScrollListener<*> = ScrollListener(this)
    override var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Lazy with no locking, so it must first be read on the main thread after the layout is set;
     * the !! throws if the layout lacks R.id.rv.
     */
    override val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) { findViewById<RecyclerView>(R.id.rv)!! }
    /**
     * Null when the chosen layout has no such view, so callers must allow for its absence.
     */
    override val swipeRefreshLayout: SwipeRefreshLayout? by lazy(LazyThreadSafetyMode.NONE) { findViewById<SwipeRefreshLayout>(R.id.srl) }
    override val placeholderView: View? by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bRefresh) }

    override fun mainView(): View? = containerView() ?: recyclerView

    // Getters and setters
    override var currentPosition = -1

    override fun headerCount() = 0
    /**
     * Kept apart from the -1, -2 and 0 types that getItemViewType returns.
     */
    override fun emptyViewType() = -4
    override fun itemHeight(viewType: Int) = -2
    @Dimension
    override fun itemSpacing() = 0
    override fun minItemHeight(viewType: Int) = dpToPx(44)
    override fun footerCount() = 0
    override fun hasRefreshButton() = false
    override fun isStaggered() = false
    override fun canDrag() = false
    override fun hasDividers() = false
    override fun isHorizontal() = false
    override fun hasFixedSize() = false
    override fun isPaged() = false
    /**
     * Uses the default hasRefreshButton of false, which gives activity_list; the other layout
     * applies only when a subclass returns true.
     */
    override fun layoutId() = if (hasRefreshButton()) R.layout.activity_list_with_refresh_button else R.layout.activity_list

    override fun maxItemWidth(viewType: Int) = screenWidth(hostActivity)

    override fun isHeader(position: Int) = false

    override fun isFullSpan(position: Int) = false

    override fun isSwipeRefreshEnabled() = true

    open inner class EmptyViewHolder(v: View) : BaseViewHolder(v), EmptyItem {
        override val emptyTextView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvEmpty)!! }

        override fun clear() {
            emptyTextView.text = null
        }

        override fun bind(position: Int, item: T) {}
    }

    /**
     * By default every view type gets an EmptyViewHolder, so a subclass that shows real rows must
     * override this.
     */
    override fun createViewHolder(v: View, viewType: Int): BaseViewHolder =
        EmptyViewHolder(v)

    override fun emptyLayoutId() = R.layout.item_empty

    /**
     * The default cachedItems returns null, so this is false unless a subclass supplies a cache.
     */
    override fun hasCachedItems() = cachedItems() != null

    override fun isReversed() = false

    override fun onToolbarUpdated() {
        super.onToolbarUpdated()

        // Zero deltas make the scroll listener reapply its scroll-dependent state without any real
        // scroll.
        scrollListener?.onScrolled(recyclerView, 0, 0)
    }

    override fun query() = ""

    // LIFECYCLE

    @CallSuper
    override fun initViews(savedInstanceState: Bundle?) {
        // The recycler must be set up before loadItems, so that loaded items have an adapter to go
        // into.
        setUpRecycler(savedInstanceState)
        loadItems()
    }

    override fun onDestroy() {
        // Unregisters first so no bus event arrives while the list is being released and its view
        // torn down.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        release(true)
        onDestroyView()
        super.onDestroy()
    }

    override fun onResume() {
        super<ToolbarActivity>.onResume()
        super<Recycler>.onResume()
    }

    override fun onPause() {
        // Mirrors onResume: the recycler pauses before the toolbar activity.
        super<Recycler>.onPause()
        super<ToolbarActivity>.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        saveInstanceState(outState)
        // Stored under the key that onCreate reads back into savedPosition.
        outState.putInt("recycler_saved_position", savedPosition)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super<ToolbarActivity>.onConfigurationChanged(newConfig)
        super<Recycler>.onConfigurationChanged(newConfig)
    }

    override fun recreateScrollListeners() {
        super.recreateScrollListeners()
        // Child recyclers get fresh listeners too, after this one's.
        forEachChildRecycler { it.recreateScrollListeners() }
    }

    override fun onRefresh() {
        refresh()
    }

    override fun isItemSelected(item: T) = false

    /**
     * Indexes items directly, so position must be an item index, not an adapter position.
     */
    override fun isSelected(position: Int): Boolean = isItemSelected(items[position])

    // Item positions are converted to adapter positions before notifying
    override fun itemChanged(position: Int) {
        // getViewPosition turns the item index into an adapter position before the adapter is
        // notified.
        notifyViewChanged(getViewPosition(position))
    }

    override fun itemsInserted(position: Int, count: Int) {
        notifyViewRangeInserted(getViewPosition(position), count)
    }

    override fun itemsRemoved(position: Int, count: Int) {
        notifyViewRangeRemoved(getViewPosition(position), count)
    }

    override fun itemsChanged(position: Int, count: Int) {
        notifyViewRangeChanged(getViewPosition(position), count)
    }

    override fun spanCount() = 1

    override fun itemWidth(viewType: Int) = -1

    override fun restoredItems(): List<T>? = null

    override fun defaultItems(): List<T> = emptyList()

    override fun sectionTitle(position: Int): String? = null

    override fun onItemsLoaded() {}

    override fun tag(): String = javaClass.simpleName

    /**
     * A list that is not visible never updates, whatever Recycler's own check says.
     */
    override fun canUpdate() = visible && super.canUpdate()

    override fun needsRefresh() = hasExpired()

    /**
     * Inserts at index 0, so new items go to the front of the list.
     */
    override fun add(item: T) = add(0, item)

    override val fragment: Fragment?
        get() = null

    override val hostActivity: Activity?
        get() = this

    override fun hasEmptyView() = true

    @StringRes
    override fun emptyTextId() = R.string.no_results

    override val inflater: LayoutInflater
        get() = layoutInflater

    override fun cachedItems(): List<T>? = null

    override fun isContentScrolled(): Boolean {
        // canScrollVertically(-1) is true when the list can still scroll up, that is, when it is
        // not at its top.
        return super.isContentScrolled() || isDragging || recyclerView.canScrollVertically(-1)
    }

    override val toolbarActivity: ToolbarActivity
        get() = this

    /** Header rows are of type -1, footer rows of type -2, the items' rows of type 0. */
    override fun getItemViewType(position: Int) = when {
        position < headerCount() -> -1
        // With headerCount 0 and three items, positions 0 to 2 give 0 and position 3 gives -2.
        position >= headerCount() + items.size -> -2
        else -> 0
    }

    abstract inner class ItemViewHolder(v: View, holdsItem: Boolean = true) : RecyclerViewHolder<T>(this@RecyclerActivity, v, holdsItem)

    abstract inner class BaseViewHolder(v: View) : ItemViewHolder(v, false) {
        init {
            // Runs for every row that shows no item, including empty and static rows.
            this@RecyclerActivity.fixOutOfBoundsViewMargin(v)
        }

        override fun bind(position: Int, item: T) {}
    }

    /**
     * Returns the item it replaced, then redraws that row.
     */
    override fun set(i: Int, item: T) = items[i].also {
        items[i] = item
        itemChanged(i)
    }

    override fun remove(item: T): T? =
        remove(items.indexOf(item))

    override fun hideLoading() = super<Recycler>.hideLoading()

    /** A position that the activity keeps when it is made anew (as the row picked last); -1 for none. */
    var savedPosition = -1

    /** The address that the activity was started for: its "item" extra, else its data. */
    val dataUrl: String? get() = intent.getStringExtra("item") ?: intent.dataString

    override fun onCreate(savedInstanceState: Bundle?) {
        // A fresh start, with no bundle or no key, gives -1.
        savedPosition = savedInstanceState?.getInt("recycler_saved_position", -1) ?: -1
        super.onCreate(savedInstanceState)
        // A list with onEvent* handlers hears the commands posted on the event bus while it lives.
        if (javaClass.methods.any { it.name.startsWith("onEvent") } && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /** Shows the items at hand ([cachedItems]) anew. */
    fun reloadItems() = showItems(cachedItems() ?: items.toList())

    /** Ends a refresh: the list's and the activity's progress go. */
    fun finishRefresh() {
        // Clears the loading flag before hiding the indicators, so nothing counts as still loading
        // once they are hidden.
        loading = false
        hideLoading()
        setProgressVisibility(View.GONE)
    }

    /** Draws the item at [index] anew. */
    fun updateItem(index: Int) = itemChanged(index)

    /** A row that shows no item, as a header or a footer. */
    abstract inner class StaticViewHolder(v: View) : BaseViewHolder(v)
}
