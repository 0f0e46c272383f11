package com.dorderio.core.fragment

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.defaultElevation
import com.dorderio.core.base.dp
import com.dorderio.core.base.screenWidth
import com.dorderio.core.base.recycler.EmptyItem
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.displayName
import com.dorderio.core.util.findToolbarActivity
import com.dorderio.core.util.isAlive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlin.LazyThreadSafetyMode
import com.solrelix.dorderio.R

/**
 * A dialog that lists items of type T through the Recycler interface: it holds the list state that
 * Recycler's default methods read and write, supplies defaults for the list's options, and passes
 * its lifecycle events on to Recycler only while it is not inactive.
 */
abstract class RecyclerDialogFragment<T> : DialogScreenFragment(), Recycler<T> {

    /**
     * These fields are final so that subclasses cannot replace the state that Recycler's defaults
     * keep here; lastPosition starts at -1 and itemId at 0.
     */
    final override var lastPosition: Int = -1
    final override var scrollListener: RecyclerView.OnScrollListener? = null
    final override lateinit var scroller: RecyclerView.SmoothScroller
    final override var spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null
    final override var itemId: Long = 0L
    final override var isRefreshing: Boolean = false
    final override var isLoadingMore: Boolean = false
    final override var hasLoaded: Boolean = false

    /**
     * The backing list: item positions index into it directly, as in set, remove and isHeaderAt,
     * while the adapter works in view positions.
     */
    final override val items = mutableListOf<T>()

    /**
     * Both locks are exposed for Recycler's default code; nothing in this class locks them itself.
     */
    final override val loadMutex: Mutex = Mutex()
    final override val adapterMutex = Mutex()

    /**
     * Null where the layout has no vDividerTitle view, and the scroll listener then changes
     * nothing; a subclass that returns a different view gets elevation changes instead of
     * visibility changes.
     */
    open val dividerView: View? by ViewIdDelegate<View>(this, R.id.vDividerTitle, true)

    /** The view that shows the dialog's [title], where its layout has one. */
    open val titleView: TextView? by ViewIdDelegate<TextView>(this, R.id.tvTitle, true)

    /** The dialog's title: the "title" argument by default. */
    open fun title(): String? = titleText?.toString()

    /**
     * The parent's setup runs first, then title() is written into titleView; a null title or a
     * missing titleView leaves the layout's own text in place.
     */
    override fun setupTitle(args: Bundle?) {
        super.setupTitle(args)
        title()?.let { titleView?.text = it }
    }

    /** The layout of a row of [viewType]. */
    open fun getItemLayoutId(viewType: Int): Int = R.layout.item_option

    /**
     * Sends Recycler's layout lookup through the open getItemLayoutId, so subclasses choose a
     * layout per view type; by default every type uses item_option.
     */
    override fun getItemLayout(viewType: Int): Int = getItemLayoutId(viewType)

    /** The items that the dialog lists. */
    open fun createItems(): List<T> = super<Recycler>.defaultItems()

    /**
     * Recycler asks for defaultItems, which is routed to createItems; createItems has to call
     * super<Recycler> explicitly, because a plain defaultItems() call would land back here and
     * recurse without end.
     */
    override fun defaultItems(): List<T> = createItems()

    /** Binds the rows again, so that what they show is worked out anew. */
    fun refreshList() = notifyDataSetChanged(true)

    /** The text that a row shows for [item]: a [PickerItem]'s title, else an enum constant's display name. */
    open fun itemTitle(item: T): CharSequence? = when (item) {
        is PickerItem -> item.titleId?.let { getString(it) } ?: item.title
        is Enum<*> -> item.displayName
        else -> item?.toString()
    }

    /**
     * hasRefreshButton is false by default, so fragment_list is used unless a subclass opts in.
     */
    override val layoutRes: Int
        get() = if (hasRefreshButton) R.layout.fragment_list_with_refresh_button else R.layout.fragment_list

    override val hasRefreshButton: Boolean
        get() = false

    final override val inflater: LayoutInflater
        get() = layoutInflater

    /**
     * Looked up anew on each read rather than cached.
     */
    final override val toolbarActivity get() = findToolbarActivity<ToolbarActivity>()

    /**
     * Only the RecyclerView is required; swipeRefresh and emptyView may be null when the layout
     * lacks srl or bRefresh.
     */
    override val recyclerView: RecyclerView by ViewIdDelegate<RecyclerView>(this, R.id.rv)
    override val swipeRefresh: SwipeRefreshLayout? by ViewIdDelegate<SwipeRefreshLayout>(this, R.id.srl, true)
    override val emptyView: View? by ViewIdDelegate<View>(this, R.id.bRefresh, true)

    /**
     * Binds each holder to this fragment as its Recycler and passes on whether the holder carries
     * an item.
     */
    abstract inner class DefaultHolder(v: View, holdsItem: Boolean = true) :
        RecyclerViewHolder<T>(this@RecyclerDialogFragment, v, holdsItem)

    /**
     * Passes holdsItem = false and binds nothing, for rows that carry no item, such as the empty
     * row.
     */
    abstract inner class BaseRecyclerHolder(v: View) : DefaultHolder(v, false) {

        init {
            fixOutOfBoundsViewMargin(v)
        }

        override fun bindItem(position: Int, item: T) {}
    }

    /** A row that shows its item's [itemTitle] in its tvTitle. */
    open inner class ItemHolder(v: View) : DefaultHolder(v) {
        /**
         * Looked up once when the holder is built; if the row layout has no tvTitle, binding does
         * nothing.
         */
        private val titleLabel: TextView? = v.findViewById(R.id.tvTitle)

        override fun bindItem(position: Int, item: T) {
            titleLabel?.text = itemTitle(item)
        }
    }

    open inner class EmptyViewHolder(v: View) : BaseRecyclerHolder(v), EmptyItem {

        /**
         * Looked up on first use with no synchronisation; the !! throws if the empty layout has no
         * tvEmpty view.
         */
        override val textView: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvEmpty)!! }

        /**
         * Clears the text so that a reused holder does not show an old message.
         */
        override fun recycle() {
            textView.text = null
        }

        override fun bindItem(position: Int, item: T) {}
    }

    /**
     * The listener is built only once, while the fragment is alive, so later calls reuse the same
     * instance.
     */
    override fun attachScrollListener() {
        if (scrollListener == null && isAlive) {
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Show the title divider, or elevate the title, once the list is scrolled down
                    val canScrollVertically = recyclerView.canScrollVertically(-1)
                    dividerView.let {
                        // The default vDividerTitle view is toggled between VISIBLE and INVISIBLE,
                        // and INVISIBLE keeps its space so the title does not shift; any other
                        // view is lifted to defaultElevation or set back to 0.
                        if (it != null && it.id == R.id.vDividerTitle) {
                            it.visibility = if (canScrollVertically) View.VISIBLE else View.INVISIBLE
                        } else
                            it?.elevation = if (canScrollVertically) defaultElevation else 0f
                    }
                }
            }
        }

        if (isAlive) {
            recyclerView.addOnScrollListener(scrollListener!!)
            // Calling onScrolled(0, 0) at once makes the divider match the current scroll
            // position, for example a position restored from saved state, before the user scrolls
            // at all.
            scrollListener?.onScrolled(recyclerView, 0, 0)
        }
    }

    /**
     * Saved state is applied first, so the listener's first onScrolled call sees the restored
     * list.
     */
    override fun onViewBound(savedInstanceState: Bundle?) {
        super<Recycler>.applyState(savedInstanceState)

        attachScrollListener()
    }

    final override fun setId(value: Long) {
        itemId = value
    }

    override fun getName(i: Int): String? = null

    /**
     * The fragment handles the change first, and Recycler only while the dialog is not inactive.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super<DialogScreenFragment>.onConfigurationChanged(newConfig)
        if (!inactive) super<Recycler>.onConfigurationChanged(newConfig)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Recycler state is saved only while the dialog is not inactive, so inactive dialogs store
        // nothing of their own.
        if (!inactive) saveState(outState)
    }

    override fun onDestroyView() {
        // Recycler's teardown runs before the fragment's own.
        super<Recycler>.onDestroyView()
        super<DialogScreenFragment>.onDestroyView()
    }

    override val emptyLayoutRes: Int
        get() = R.layout.item_empty

    override fun getItemViewType(i: Int): Int = 0

    override fun onResume() {
        super<DialogScreenFragment>.onResume()
        // On resume the fragment goes first, then Recycler; onPause below reverses this order.
        if (!inactive) super<Recycler>.onResume()
    }

    override fun onPause() {
        if (!inactive) super<Recycler>.onPause()
        super<DialogScreenFragment>.onPause()
    }

    override fun onRefresh() {
        if (!inactive) refresh()
    }

    /**
     * These final overrides fix Recycler's default behaviour, so subclasses cannot replace
     * refreshing, reloading, scrolling or position mapping.
     */
    final override fun applyState(savedInstanceState: Bundle?) {
        super<Recycler>.applyState(savedInstanceState)
    }

    final override fun refresh() {
        super<Recycler>.refresh()
    }

    final override fun reload() {
        super<Recycler>.reload()
    }

    final override fun updateEmptyView() {
        super<Recycler>.updateEmptyView()
    }

    final override fun scrollToTop() {
        super<Recycler>.scrollToTop()
    }

    final override fun recreateList(recreateAdapter: Boolean, resetItems: Boolean) {
        super<Recycler>.recreateList(recreateAdapter, resetItems)
    }

    final override fun getViewPosition(itemPosition: Int): Int = super<Recycler>.getViewPosition(itemPosition)

    final override fun getItemPosition(viewPosition: Int): Int = super<Recycler>.getItemPosition(viewPosition)

    final override val timeSinceRefresh: Long
        get() = super<Recycler>.timeSinceRefresh

    final override val canRefresh: Boolean
        get() = super<Recycler>.canRefresh

    override val isVisibleToUser: Boolean
        get() = isResumed && super<Recycler>.isVisibleToUser

    final override val isSheet: Boolean get() = type == Type.SHEET
    override val displayName: String get() = name

    final override val fragment: Fragment
        get() = this

    final override val hostActivity: Activity?
        get() = activity

    final override val coroutineScope: CoroutineScope
        get() = lifecycleScope

    override val refreshOnCreate: Boolean
        get() = true

    override val showsEmptyView: Boolean
        get() = true

    override fun isReversed(): Boolean
        = false

    override val hasFixedSize: Boolean
        get() = false

    override fun isHorizontal(): Boolean
        = false

    override fun isStaggered(): Boolean
        = false

    override val showsDividers: Boolean
        get() = false

    override val isNested: Boolean
        get() = false

    override val supportsDragging: Boolean
        get() = false

    override val listTopPadding: Int
        get() = 0

    override val listBottomPadding: Int
        get() = 0

    override val itemSpacing: Int
        @Dimension get() = 0

    override val scrollThreshold: Int
        get() = -4

    override val spanCount: Int
        get() = 1

    override val emptyTextRes: Int
        @StringRes get() = R.string.no_results

    override val query: String
        get() = ""

    override val savedItems: List<T>?
        get() = null

    override val initialItems: List<T>?
        get() = null

    override val hasInitialItems: Boolean
        get() = initialItems != null

    override val fixedItems: List<T>
        get() = emptyList()

    override val hasNoResults: Boolean
        get() = hasNoItems()

    override fun getItemWidth(viewType: Int): Int = -1

    override fun getItemHeight(viewType: Int): Int = -2

    /**
     * Rows are at least 44 dp tall, converted to pixels by dp.
     */
    override fun getMinItemHeight(viewType: Int): Int = 44.dp

    /**
     * Rows are capped at the host activity's screen width.
     */
    override fun getMaxItemWidth(viewType: Int): Int = screenWidth(hostActivity)

    override fun isFullWidth(viewType: Int): Boolean = false

    override fun isClickable(position: Int): Boolean = false

    /**
     * Takes an item position and indexes items directly, so a position outside the list throws.
     */
    override fun isHeaderAt(position: Int): Boolean = isHeader(items[position])

    override fun isHeader(item: T): Boolean = false

    /**
     * Recycler's default still runs, but its result is ignored, so every row gets elevation 0.
     */
    override fun getItemElevation(view: View): Float {
        super<Recycler>.getItemElevation(view)
        return 0f
    }

    override fun onListChanged() {}

    override fun createScrollListener(): ScrollListener<*> = ScrollListener(this)

    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = RecyclerAdapter(this)

    override fun createEmptyViewHolder(v: View, viewType: Int): BaseRecyclerHolder = EmptyViewHolder(v)

    /**
     * Every view type gets an ItemHolder, which shows itemTitle; subclasses override this for
     * other rows.
     */
    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = ItemHolder(v)

    // The following convert item positions into adapter view positions before notifying
    override fun notifyItemChanged(position: Int) {
        // For example, notifyItemChanged(2) notifies the view at getViewPosition(2), which differs
        // from 2 only when the Recycler mapping places rows before the items.
        notifyViewChanged(getViewPosition(position))
    }

    override fun notifyItemRangeInserted(position: Int, count: Int) {
        notifyViewRangeInserted(getViewPosition(position), count)
    }

    override fun notifyItemRangeRemoved(position: Int, count: Int) {
        notifyViewRangeRemoved(getViewPosition(position), count)
    }

    override fun notifyItemRangeChanged(position: Int, count: Int) {
        notifyViewRangeChanged(getViewPosition(position), count)
    }

    override fun add(item: T) {
        // New items go to the head of the list, at item position 0.
        add(0, item)
    }

    /**
     * indexOf finds the first equal item, so with duplicates only the first match is removed.
     */
    override fun remove(item: T): T? = remove(items.indexOf(item))

    /**
     * The item is replaced in place, and only that position is reported as changed, converted to
     * its view position; the previous item is returned.
     */
    override fun set(position: Int, item: T): T {
        val old = items.set(position, item)
        notifyItemChanged(position)
        return old
    }

}
