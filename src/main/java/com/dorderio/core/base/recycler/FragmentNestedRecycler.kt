package com.dorderio.core.base.recycler

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.base.Config
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.picasso
import kotlinx.coroutines.CoroutineScope

/**
 * A horizontal list shown inside [viewHolder], a row of [fragment]'s own list: it loads within the
 * fragment's lifecycle, shows optional headers before its items, and remembers per data key when
 * it last refreshed.
 */
abstract class FragmentNestedRecycler<T>(
    final override val fragment: ScreenFragment,
    recyclerView: RecyclerView,
    val viewHolder: RecyclerViewHolder<*>
) : BaseRecycler<T>(recyclerView) {
    companion object {
        /** Data older than this, in milliseconds, is stale. */
        const val MAX_AGE = 60 * 60 * 1000L
    }

    override val inflater: LayoutInflater get() = LayoutInflater.from(recyclerView.context)

    override val coroutineScope: CoroutineScope get() = fragment.lifecycleScope

    /** Whether [setUp] loads the first page at once. */
    open val doInitialRefreshFromNetwork: Boolean get() = true

    /** The key the shown data is cached and refreshed under. */
    abstract fun getDataKey(): String

    /** The key the shown items are cached and refreshed under. */
    open val templatesKey: String get() = getDataKey()

    // region Views
    /** How many header rows come before the items. */
    open val headerCount: Int get() = 0

    final override fun headerCount() = headerCount

    /** The view type of the header row at [position]. */
    open fun getHeaderViewType(position: Int) = -1

    @LayoutRes
    abstract fun getItemLayoutRes(viewType: Int): Int

    final override fun getItemLayout(viewType: Int) = getItemLayoutRes(viewType)

    abstract fun createPreviewHolder(v: View, viewType: Int): RecyclerViewHolder<T>

    override fun createViewHolder(v: View, viewType: Int) = createPreviewHolder(v, viewType)

    /** Header rows take their view type from [getHeaderViewType], items from [getItemViewType] with the item position. */
    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<T>> = object : RecyclerAdapter<T>(this) {
        override fun getItemViewType(position: Int) = when {
            items.isEmpty() && emptyShown -> emptyViewType()
            position < headerCount -> getHeaderViewType(position)
            else -> this@FragmentNestedRecycler.getItemViewType(itemPosition(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<T> =
            if (viewType == emptyViewType()) createEmptyViewHolder(inflater.inflate(emptyLayoutId(), parent, false), viewType)
            else createPreviewHolder(inflater.inflate(getItemLayoutRes(viewType), parent, false), viewType)
    }

    /** The text of the empty row; 0 for the list's default. */
    open val emptyPlaceholderRes: Int get() = 0

    /** Whether an empty list shows its empty row. */
    open val isEmptyMessageEnabled: Boolean get() = true

    override fun emptyTextRes() = emptyPlaceholderRes.takeIf { it != 0 } ?: super.emptyTextRes()

    override fun supportsEmptyView() = isEmptyMessageEnabled

    /** Whether the first item stands in for one still loading. */
    open val isFirstItemPlaceholder: Boolean get() = false

    /** Whether the rows play animated previews. */
    open val hasAnimatedPreviews: Boolean get() = false

    /** Whether the items are behind a paywall. */
    open val isPaywalled: Boolean get() = false
    // endregion

    // region Items
    /** The items shown in place of the real ones until they load; null for none. */
    open val placeholderItems: List<T>? get() = null

    /** The items shown while the first page loads; null for none. */
    open val loadingItems: List<T>? get() = null

    /** The items kept from an earlier load. */
    open val cachedItems: List<T>? get() = null

    override fun cachedItems(): List<T>? = cachedItems

    /**
     * Shows [items]; null shows the placeholder or loading items, else an empty list. Called off the
     * main thread (as after a fetch), it shows them on the main thread if its screen is still there.
     */
    open fun setItems(items: Collection<T>? = cachedItems) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            recyclerView.post { if (fragment.isAdded) setItems(items) }
            return
        }
        stopRefreshing()
        updateItems((items ?: placeholderItems ?: loadingItems ?: emptyList()).toList())
    }

    /** Shows [items], as filtered for the list. */
    fun setFilteredItems(items: List<T>) = setItems(items)

    /** Shows the items kept from an earlier load; starts no fetch. */
    fun refreshFromCache() = setItems(cachedItems)

    /** Shows the list's items again. */
    fun updateAdapter() = notifyDataSetChanged(false)

    /** Redraws the row of the item at [position]. */
    open fun updateItem(position: Int) = notifyItemChanged(position)

    /** Redraws the row of [item], where it is in the list. */
    open fun onItemChanged(item: T) {
        items.indexOf(item).takeIf { it >= 0 }?.let { updateItem(it) }
    }

    /** Called before the item at [position] leaves the list. */
    open fun onItemRemoved(position: Int) {}

    /** Takes the item at [position] out of the list, or puts [replacement] in its place; returns the item taken. */
    fun removeAt(position: Int, replacement: T?): T? {
        if (position !in items.indices) return null
        if (replacement != null) return set(position, replacement)
        onItemRemoved(position)
        val item = items.removeAt(position)
        notifyItemRangeRemoved(position, 1)
        return item
    }

    /** Shows or hides the empty row as the items call for; [updateAppBarShadow] is for lists that own an app bar. */
    open fun updateEmptyState(updateAppBarShadow: Boolean) = updateEmptyView()

    fun hasItems() = items.isNotEmpty()

    fun scrollToPosition(position: Int) = recyclerView.scrollToPosition(position)

    /** Scrolls back to the first row. */
    fun resetScroll() = scrollToPosition(0)

    /** The adapter that shows the list. */
    val adapter: RecyclerView.Adapter<*>? get() = recyclerView.adapter

    /** [updateAdapter] under the name that hosts use. */
    fun refreshAdapter() = updateAdapter()

    /** Loads page [page]: the first one afresh, else the next one. A nested list is not filtered, so [query] is not sent. */
    fun fetchPage(page: Int, query: String?) = if (page == 0) refreshFromNetwork() else loadMore()

    /** Stops loading into [imageView] and empties it. */
    fun clearImage(imageView: ImageView) {
        picasso.cancelRequest(imageView)
        imageView.setImageDrawable(null)
    }
    // endregion

    // region Refreshing
    /** Sets the list up; with [doInitialRefreshFromNetwork], shows the kept items and loads the first page. */
    fun setUp() {
        setUpRecycler(null)
        if (doInitialRefreshFromNetwork) refreshFromNetwork()
    }

    /** Whether the data under [dataKey] should load again. */
    open fun shouldRefresh(dataKey: String) = isStale(dataKey)

    /** Whether the shown data is current and at hand. */
    open fun hasCachedData() = hasItems() && isUpToDate()

    fun markRefreshed(dataKey: String) {
        Config.dataCache?.markUpdated(dataKey)
    }

    fun isStale(dataKey: String = templatesKey) =
        System.currentTimeMillis() - (Config.dataCache?.lastUpdated(dataKey) ?: 0L) > MAX_AGE

    fun isUpToDate() = !isStale()

    fun stopRefreshing() {
        loading = false
        setRefreshing(false)
    }

    /** Stops loading and lets go of what the list holds, once its fragment is gone. */
    open fun onDestroy() = release(true)
    // endregion
}
